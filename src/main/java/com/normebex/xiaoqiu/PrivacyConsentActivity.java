/*
 * Gates game start on a stored privacy agreement. onCreate reads a boolean from private
 * preferences and either launches the game at once or shows a modal dialog. Agreeing saves the
 * flag and then launches. Declining closes this activity and those below it in the task.
 * launchGame resolves a game activity class by name at runtime, starts the first one found and
 * finishes this screen.
 */
package com.normebex.xiaoqiu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * 隐私协议前置门：用户同意隐私政策后才启动 Unity。
 */
public class PrivacyConsentActivity extends Activity {

    private static final String PREFS = "privacy_consent";
    /**
     * A missing key reads as false in onCreate, so the dialog appears on any run before the user
     * agrees.
     */
    private static final String KEY = "agreed_v1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs.getBoolean(KEY, false)) {
            launchGame();               // 已经同意过，跳过弹窗
            return;
        }
        showDialog(prefs);
    }

    private void showDialog(final SharedPreferences prefs) {
        AlertDialog.Builder b = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        b.setTitle("隐私政策与个人信息保护提示");
        b.setMessage(
                "欢迎游玩《冲刺小球》。请在使用前阅读以下隐私政策，同意后我们才会启动游戏并初始化游戏引擎。\n\n"
                + "【我们会获取的信息及目的】\n"
                + "1. 设备标识（Android ID）：用于识别设备、保存本机游戏进度、保障游戏稳定运行；\n"
                + "2. 设备传感器信息：由游戏引擎（Unity）在初始化时读取，用于触屏等输入功能的正常使用。\n\n"
                + "【其他说明】\n"
                + "· 本游戏为单机游戏，游戏进度仅保存在您的设备本地；\n"
                + "· 我们不会收集您的姓名、手机号、通讯录、位置等个人身份信息；\n"
                + "· 以上信息不会用于广告投放，也不会出售或共享给第三方；\n"
                + "· 如不同意，将无法继续使用本游戏，您可以直接退出。"
        );
        // The user must press a button, because back presses and taps outside the dialog cannot
        // dismiss it.
        b.setCancelable(false);
        b.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The flag is saved before launching, so the next start skips the dialog; apply()
                // writes in the background.
                prefs.edit().putBoolean(KEY, true).apply();
                launchGame();
            }
        });
        b.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                finishAffinity();
            }
        });
        b.show();
    }

    private void launchGame() {
        String[] candidates = new String[] {
                "com.unity3d.player.UnityPlayerGameActivity",
                "com.unity3d.player.UnityPlayerActivity"
        };
        Class<?> target = null;
        // Candidates are tried in order and the first class that loads wins, so the GameActivity
        // variant takes priority.
        for (String name : candidates) {
            try { target = Class.forName(name); break; }
            catch (ClassNotFoundException ignored) { /* 尝试下一个候选 */ }
        }
        // If neither class loads, the screen closes without starting anything.
        if (target == null) {
            finish();
            return;
        }
        Intent intent = new Intent(this, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // Finishing removes this gate from the back stack, so pressing back in the game does not
        // return here.
        finish();
    }
}
