/*
 * Combines one or two asynchronous emulator checks into a single result, stored in the static
 * isEmulator and reported once to the listener. nCheck counts the checks still pending: one for
 * EmulatorCheck, plus one when the battery check is on. Each callback decrements it, and the one
 * that brings it to zero publishes the result. Any check that reports an emulator sets isEmu, and
 * nothing resets it, so the final answer is true if any check said so.
 */
package org.cocos2dx.plugin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

// mục đích của class này là để kiểm tra xem máy có đang chạy trên Emulator hay ko
// tổng hợp lại các đoạn kiểm tra có thể, cuối cùng chỉ cần gọi lớp là có thể biết đc máy
// chạy trên Emulator hay ko

public class EmulatorDetector  {
    /**
     * Shared by all instances; it stays false until some detector's checks have all finished.
     */
    public static boolean isEmulator = false;

    private boolean isDebug = false;
    private boolean isEmu = false;
    private OnEmulatorDetectorListener listener = null;

    private int  nCheck = 0;

    public EmulatorDetector(Context context, boolean isDetectByTelephony, boolean isDetectBattery,
                            boolean isDebug, OnEmulatorDetectorListener listener){
        this.listener = listener;
        this.isDebug = isDebug;

        // Example: with the battery check on, nCheck starts at 2; the EmulatorCheck result drops
        // it to 1 and the battery broadcast drops it to 0, which triggers the finish.
        nCheck =1;
        // The telephony option is only passed to EmulatorCheck and adds no check to this count.
        if(isDetectBattery){
            nCheck++;
        }

        if(isDetectBattery) {
            try{
                IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver is delivered the
                // current battery state soon after registering.
                context.registerReceiver(this.batteryInfoReceiver, batteryFilter);
            } catch(Exception e){
                log("Check Battery Info error " + e.getMessage());
            }
        }

        try {
            EmulatorCheck.with(context)
                    .setCheckTelephony(isDetectByTelephony)
                    .setDebug(isDebug)
                    .detect(new EmulatorCheck.OnEmulatorCheckListener() {
                        @Override
                        public void onResult(boolean isEmulator) {
                            log("Emulator Detector Info " + isEmulator);
                            // OR-combines results: a false here never clears a true found by the
                            // battery check.
                            if (!EmulatorDetector.this.isEmu)
                                EmulatorDetector.this.isEmu = isEmulator;

                            nCheck--;
                            if (nCheck <= 0) {
                                onFinishEmulatorDetect();
                            }
                        }
                    });

        } catch (Exception e){
            log("Check Emulator Info error " + e.getMessage());
        }
    }


    public interface OnEmulatorDetectorListener {
        void onResultEmulator(boolean isEmu);
    }

    private void onFinishEmulatorDetect(){
        isEmulator = isEmu;
        if(this.listener != null)
            this.listener.onResultEmulator(isEmulator);
        log("######EmulatorDetector : " + isEmulator );
    }

    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent)  {
            try {
                // Unregistering first makes the receiver handle one broadcast only, so it
                // decrements nCheck once.
                ctxt.unregisterReceiver(this);
                // Battery Tech
                String battTech = intent.getExtras().getString("technology");

                log("Batery Info : " + battTech);
                // A blank technology string counts as an emulator sign; a missing extra throws, is
                // caught, and counts as no sign.
                boolean isEmpty = battTech.trim().equals("");
                log("Emulator Detector Battery " + isEmpty);
                if(!EmulatorDetector.this.isEmu && isEmpty)
                    EmulatorDetector.this.isEmu = true;
            } catch(Exception e){
                log("Emulator check battery " + e.getMessage());
            }

            // Kept outside the try so a failed battery read still counts as finished.
            nCheck--;
            if (nCheck <= 0) {
                onFinishEmulatorDetect();
            }

        }
    };

    private void log(String s){
        if(this.isDebug) Log.d(getClass().getName(), s);
    }
}
