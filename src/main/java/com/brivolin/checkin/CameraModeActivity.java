/*
 * Lets the user choose the front or back camera and saves the choice through
 * UiHelper.setFrontCamera. A light sensor feeds onSensorChanged, which stores the latest reading
 * in lux and shows it in luxText. The listener is registered in onResume and removed in onPause,
 * so readings arrive only while the screen is in the foreground. clickSave reads lux and refuses
 * the front camera below 250. The starting selection mirrors UiHelper.frontCameraEnabled.
 */
package com.brivolin.checkin;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CameraModeActivity extends BaseActivity implements SensorEventListener {

    private RadioButton frontCameraButton;
    private RadioButton backCameraButton;
    private RadioGroup cameraModeGroup;

    private SensorManager sensorManager;
    private Sensor lightSensor;
    /**
     * Latest light reading. It starts at 0, so saving the front camera before any sensor event is
     * refused.
     */
    private float lux;

    TextView luxText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cameramode);

        cameraModeGroup = (RadioGroup)findViewById(R.id.radiogroup);
        frontCameraButton = (RadioButton)findViewById(R.id.radioFrontCamera);
        backCameraButton  = (RadioButton)findViewById(R.id.radioBackCamera);
        luxText  = (TextView)findViewById(R.id.txtLux);

        if(UiHelper.frontCameraEnabled)
            cameraModeGroup.check(R.id.radioFrontCamera);
        else
            cameraModeGroup.check(R.id.radioBackCamera);


        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        // -- Set layout ---
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int deviceWidth = metrics.widthPixels;
        int deviceHeight = metrics.heightPixels;

        // header layout
        RelativeLayout.LayoutParams lpPageTop = (RelativeLayout.LayoutParams) ((LinearLayout)findViewById(R.id.layoutPageHeader)).getLayoutParams();
        // Sizes here are fractions of raw display pixels rather than UiHelper scaling. The integer
        // math multiplies first: a height of 1800 gives 1800*73/900 = 146 px for the header and
        // 1800*83/900 = 166 px for the footer.
        lpPageTop.height = deviceHeight * 73 /900;
        ((LinearLayout)findViewById(R.id.layoutPageHeader)).setLayoutParams(lpPageTop);

        // bottom layout
        RelativeLayout.LayoutParams lpPageBottom= (RelativeLayout.LayoutParams) ((LinearLayout)findViewById(R.id.layoutPageBottom)).getLayoutParams();
        lpPageBottom.height = deviceHeight * 83 /900;
        ((LinearLayout)findViewById(R.id.layoutPageBottom)).setLayoutParams(lpPageBottom);

        // radio button text size
        frontCameraButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (deviceWidth * 38f / 600f));
        // Both radio labels get a pixel size of width*38/600 in float math, so a display 1200 px
        // wide gives 76 px.
        backCameraButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (deviceWidth * 38f / 600f));

        // Cancel button layout
        LinearLayout.LayoutParams lpCancelButton = (LinearLayout.LayoutParams) ((Button) findViewById(R.id.btnCancel)).getLayoutParams();
        lpCancelButton.width    = UiHelper.scaleWidth(CameraModeActivity.this, 151, 1);
        lpCancelButton.height   = UiHelper.scaleWidth(CameraModeActivity.this, 59, 1);
        ((Button)findViewById(R.id.btnCancel)).setLayoutParams(lpCancelButton);

        // Save button layout
        LinearLayout.LayoutParams lpSaveButton = (LinearLayout.LayoutParams) ((Button)findViewById(R.id.btnSave)).getLayoutParams();
        lpSaveButton.width = lpCancelButton.width;
        lpSaveButton.height = lpCancelButton.height;
        // The save button copies the cancel button's size so the pair match; only the save button
        // gets the left margin.
        lpSaveButton.leftMargin = UiHelper.scaleWidth(CameraModeActivity.this, 18, 1);

        ((Button)findViewById(R.id.btnSave)).setLayoutParams(lpSaveButton);



        // font style
        UiHelper.applyFontStyle(CameraModeActivity.this, luxText, 38, "Roboto-Regular.ttf", 2);


        cameraModeGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup rg, int checkedId) {

                        // The lux readout is visible only while the front camera is checked. This
                        // listener is attached after the initial check() above, so that
                        // preselection does not trigger it, and the readout's starting visibility
                        // comes from the layout.
                        if(rg.getCheckedRadioButtonId() == R.id.radioFrontCamera)
                            luxText.setVisibility(View.VISIBLE);
                        else
                            luxText.setVisibility(View.INVISIBLE);

                    }
                }
        );

    }

    public void clickCancel(View v){
        finish();
    }

    public void clickSave(View v){
        if(cameraModeGroup.getCheckedRadioButtonId() == R.id.radioFrontCamera){
            // Uses only the most recent reading, so 249.9 is refused with a toast and 250 is
            // accepted. A refusal leaves the stored setting unchanged, and finish below runs on
            // every path.
            if(lux < 250)
                Toast.makeText(CameraModeActivity.this, "Lux value must over 250", Toast.LENGTH_LONG).show();
            else
            UiHelper.setFrontCamera(CameraModeActivity.this, true);
        }else if(cameraModeGroup.getCheckedRadioButtonId() == R.id.radioBackCamera){
            UiHelper.setFrontCamera(CameraModeActivity.this, false);
        }

        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Register the listener
        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregister the listener
        sensorManager.unregisterListener(this);
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // For a light sensor, values[0] is the ambient illuminance in lux.
        lux = sensorEvent.values[0];
        luxText.setText("Lux: " + lux);
    }
}
