/*
 * A TextView that counts a number down to zero in steps of its last decimal place and shows it
 * with an optional unit. setNumber records the value, whether it is an int or a float and, on the
 * first call only, the value to restore. startCountDown schedules a Timer whose background ticks
 * go to a Handler, which decrements and redraws on the thread that created the view. At zero the
 * timer stops, and then either the registered listener is called or the initial value is shown
 * again.
 */
package com.calrafen.fastinfo.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时控件
 */
public class CountDownTextView extends TextView {

    private Timer timer;

    private int initialnum_int;//整型初始值，倒数到0后用于恢复
    private float initialnum_float;//浮点型初始值，倒数到0后用于恢复
    private int number_int;//当前整型数值
    private float number_float;//当前浮点型数值
    private int numberofdecimal;
    private String unit;
    /**
     * Set from the runtime type of the number passed to setNumber: an int argument boxes to
     * Integer and gives 1, a float argument boxes to Float and gives -1.
     */
    private int Flag;//识别传入number是整型还是浮点型,1代表整型,-1代表浮点型

    private onCountToZeroListener onCountToZeroListener;

    /**
     * True while a timer is scheduled; it keeps startCountDown from stacking a second timer and
     * lets pauseCountDown cancel only a live one.
     */
    private boolean state = false;
    private boolean isFirst = true;//是否第一次，用于设置初始值


    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Timer tasks run on a background thread, so they only send message 1; the text changes happen
     * in this handler, on the looper of the thread that built the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                //如果是整型，并且变量小于或者等于0的话，就cancel()并且在次调用setNumber方法
                if (Flag == 1 && number_int <= 0)
                {
                    if (onCountToZeroListener != null){
                        timer.cancel();
                        setOnCTZText();
                        state = false;
                    }else {
                        timer.cancel();
                        setNumber(initialnum_int,numberofdecimal,unit);
                        state = false;
                    }
                }
                else if(Flag == -1 && number_float <= 0)
                {
                    if (onCountToZeroListener != null){
                        timer.cancel();
                        setOnCTZText();
                        state = false;
                    }else {
                        timer.cancel();
                        setNumber(initialnum_float,numberofdecimal,unit);
                        state = false;
                    }
                }
                else {
                    if(numberofdecimal == 0){//如果小数位是0的话减1
                        number_int = number_int - 1;
                        String temporarynumber = new DecimalFormat("###,###,###").format(number_int);
                        setNumber(number_int,numberofdecimal,unit);
                    }
                    if(numberofdecimal == 1){//如果小数位是1的话减0.1
                        number_float = number_float - 0.1f;
                        // Rounding through a US-locale format keeps the decimal point as '.' for
                        // parseFloat and trims float drift, so 1.0f - 0.1f is shown as 0.9;
                        // passing a float keeps Flag at -1.
                        String temporarynumber = new DecimalFormat("#########.#", new DecimalFormatSymbols(Locale.US)).format(number_float);
                        setNumber(Float.parseFloat(temporarynumber),numberofdecimal,unit);
                    }
                    if(numberofdecimal == 2){//如果小数位是2的话减0.01
                        number_float = number_float - 0.01f;
                        String temporarynumber = new DecimalFormat("#########.##", new DecimalFormatSymbols(Locale.US)).format(number_float);
                        setNumber(Float.parseFloat(temporarynumber),numberofdecimal,unit);
                    }

                }
            }
        }
    };

    /**
     * 设置倒计时数字或文字
     *
     * @param number         设置你要递减的初始值
     * @param numberofdecimal  设置小数的个数，0为整数，1，保留一个小数点，2保留两个小数点
     * @param unit 设置单位或文字
     */
    public void setNumber(Object number, int numberofdecimal, String unit){
        if (unit != null && !unit.trim().equals("")){//如果参数不为NULL或者空字符串
            this.setText(number + unit);
        }else {//如果unit是空字符串或者是NULL
            this.setText(number + "");
        }
        if(number instanceof Integer){
            this.Flag = 1;
            this.number_int = (int) number;
        }
        if(number instanceof Float){
            this.Flag = -1;
            this.number_float = (float) number;
        }

        this.numberofdecimal = numberofdecimal;
        this.unit = unit;

        // Only the first call stores the restore value, so the per-tick calls and the reset at
        // zero never overwrite it.
        if (isFirst){
            if(number instanceof Integer){
                this.initialnum_int = (int) number;
            }
            if(number instanceof Float){
                this.initialnum_float = (float) number;
            }
            isFirst = false;
        }

    }

    /**
     * 开始倒计时
     */
    public void startCountDown(){

        if (!state){
            // A cancelled Timer cannot be scheduled again, so each start makes a new one. The
            // period is one step of the chosen precision, 1000, 100 or 10 ms for 0, 1 or 2
            // decimals, and no task is scheduled for any other value.
            timer = new Timer();
            if(numberofdecimal == 0){
                timer.schedule(new TimerTask() {
                    public void run() {
                        handler.sendEmptyMessage(1);
                    }
                }, 0, 1000);
            }
            if(numberofdecimal == 1){
                timer.schedule(new TimerTask() {
                    public void run() {
                        handler.sendEmptyMessage(1);
                    }
                }, 0, 100);
            }
            if(numberofdecimal == 2){
                timer.schedule(new TimerTask() {
                    public void run() {
                        handler.sendEmptyMessage(1);
                    }
                }, 0, 10);
            }
            state = true;
        }
    }

    /**
     * 暂停倒计时
     */
    public void pauseCountDown(){
        // The current number stays in its fields, so a later startCountDown resumes from where the
        // count stopped.
        if (state){
            timer.cancel();
            state = false;
        }
    }

    /**
     * 设置计时器减到0时的回调
     * @param onCountToZeroListener 回调
     */
    public void setOnCountToZeroListener(onCountToZeroListener onCountToZeroListener){
        this.onCountToZeroListener = onCountToZeroListener;
    }

    public void setOnCTZText(){
        if (onCountToZeroListener != null){
            onCountToZeroListener.setOnCountToZeroText();
        }
    }

    /**
     * 倒计时减到0的回调
     */
    public interface onCountToZeroListener{
        void setOnCountToZeroText();
    }

}
