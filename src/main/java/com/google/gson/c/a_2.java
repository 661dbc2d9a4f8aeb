package com.google.gson.c;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Type token for T: subclasses fix T as the type argument, and the two factory methods accept a
 * Type directly.
 */
public class a_2<T> {
   public final Type b;
   public final Class<? super T> a;
   final int c;

   /**
    * Reads T from the subclass's generic superclass, so this only works through a subclass that
    * names T.
    */
   protected a_2() {
      Type superclass = this.getClass().getGenericSuperclass();
      // A raw subclass has no type argument.
      if (superclass instanceof Class) {
         throw new RuntimeException("Missing type parameter.");
      } else {
         this.b = $Gson$Types.canonicalize(((ParameterizedType)superclass).getActualTypeArguments()[0]);
         this.a = (Class<? super T>) $Gson$Types.getRawType(this.b);
         // Cached once because b never changes after construction.
         this.c = this.b.hashCode();
      }
   }

   private a_2(Type type) {
      this.b = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
      this.a = (Class<? super T>) $Gson$Types.getRawType(this.b);
      this.c = this.b.hashCode();
   }

   public static <T> a_2<T> a(Class<T> type) {
      return new a_2<T>(type);
   }

   public static a_2<?> a(Type type) {
      return new a_2(type);
   }

   @Override
   public final boolean equals(Object o) {
      return o instanceof a_2 && $Gson$Types.equals(this.b, ((a_2)o).b);
   }

   @Override
   public final int hashCode() {
      return this.c;
   }

   @Override
   public final String toString() {
      return $Gson$Types.typeToString(this.b);
   }
}
