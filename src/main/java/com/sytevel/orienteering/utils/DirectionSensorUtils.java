/*
 * Works as a compass: accelerometer and magnetic field readings are combined into a rotation
 * matrix, the azimuth is taken from it, and the image is rotated to match. registerSensor starts
 * the events and unregisterSensor stops them. In between, each event recomputes the heading from
 * the newest reading of both sensors.
 */
package com.sytevel.orienteering.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class DirectionSensorUtils implements SensorEventListener {
    private ImageView compassImg;
    private SensorManager sensorManager;
    float[] accelerometerValues = new float[3];// 用来保存加速度传感器的值
    float[] magneticValues = new float[3];// 用来保存地磁场传感器的值
    /**
     * Angle in degrees the image was last animated to. It starts at 0.
     */
    float lastRotateDegree;

    public DirectionSensorUtils(Context context, ImageView compassImg) {
        // 获得传感器管理的对象
        sensorManager = (SensorManager) context.
                getSystemService(Context.SENSOR_SERVICE);
        this.compassImg = compassImg;
    }

    public void registerSensor() {
        // 加速度传感器
        Sensor accelerometerSensor = sensorManager.
                getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 地磁场传感器
        Sensor magneticSensor = sensorManager.
                getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors feed this same listener at the game rate.
        sensorManager.registerListener(this, accelerometerSensor,
                SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magneticSensor,
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void unregisterSensor() {
        if (sensorManager != null) {
            // 这里解注册,activity退出后台的时候推荐解注册
            // 根据实际的情况而定。比如在activity退出后台后还要绘制东西
            // 那么就不需要解注册
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 调用getRotaionMatrix获得变换矩阵R[]
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Only the array for the sensor that fired is replaced. The other keeps its last
            // value, or zeros until its first event.
            accelerometerValues = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = event.values.clone();
        }

        float[] R = new float[9];
        float[] values = new float[3];
        // Passing null skips the inclination matrix, since only R is used.
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticValues);

        // 第一个元素就表示了手机绕着z轴的旋转角度，这个旋转角度就是手机绕着z轴转动的偏移角，单位是弧度
        SensorManager.getOrientation(R, values);
        handleEvent(values);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Example: last 170 and new -175 give a delta of -345, which wraps to +15, so the image turns
     * 15 degrees through 180 instead of 345 degrees back.
     */
    public void handleEvent(float[] values) {
        float rotationDegree = (float) Math.toDegrees(values[0]);
        rotationDegree = -rotationDegree; // 要顺时针旋转，而系统是逆时针旋转
        float delta = rotationDegree - lastRotateDegree;
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        // Changes of 5 degrees or less are ignored. lastRotateDegree is not updated then, so slow
        // drift adds up until it passes 5.
        if (Math.abs(delta) > 5) {
            RotateAnimation rotation = new RotateAnimation(lastRotateDegree, lastRotateDegree + delta, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Keeps the image at the end angle. The next animation starts from lastRotateDegree,
            // which can differ from that end angle by 360 (185 against -175), the same heading.
            rotation.setFillAfter(true);
            compassImg.startAnimation(rotation);
            lastRotateDegree = rotationDegree;
        }
    }
}
