/*
 * Sample game activity that forwards each lifecycle callback, the activity result and the
 * permission result to the matching static method on WyGame. Each override calls super first and
 * then WyGame, passing this activity wherever the method takes one.
 */
package com.lorlenix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorlenix.wygamesdk.common.WyGame;

/**
 * 示例游戏的 Activity：把生命周期交给 WyGame，其余接口（init、login、pay ...）由游戏按需调用。
 */
public class ExampleGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WyGame.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WyGame.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WyGame.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WyGame.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WyGame.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WyGame.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code, result code and intent are passed through unchanged.
        WyGame.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This call receives no activity, only the request code and the two arrays.
        WyGame.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
