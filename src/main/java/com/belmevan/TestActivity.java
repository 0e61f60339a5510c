/*
 * Provides a test screen that builds a user from three text fields and installs it through
 * `Applica.setUser`. That persists the user, updates push registration and posts it on the app
 * EventBus. A second button opens the main activity, so the injected user can be tried there.
 */
package com.belmevan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.beans.UserBean;
import com.belmevan.activitys.main.MainActivity;

public class TestActivity extends AppCompatActivity {
    private EditText textId ;
    private EditText textName ;
    private EditText textType ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        textId = findViewById(R.id.edit_id);
        textName = findViewById(R.id.edit_name);
        textType = findViewById(R.id.edit_type);

        // Empty fields become "" instead of null, so the getters return them unchanged. With an
        // empty id the saved user still counts as logged out under `userIsLogin`.
        findViewById(R.id.btn_save).setOnClickListener(view -> {
            String id = TextUtils.isEmpty(textId.getText()) ? "" : textId.getText().toString();
            String name = TextUtils.isEmpty(textName.getText()) ? "" : textName.getText().toString();
            String type = TextUtils.isEmpty(textType.getText()) ? "" : textType.getText().toString();
            UserBean.UserInfo user = new UserBean.UserInfo();
            user.userId = id ;
            user.employeeType = type ;
            user.userName = name ;
            Applica.getInstance().setUser(user) ;
        });

        findViewById(R.id.btn_main).setOnClickListener(view -> {
            startActivity(new Intent(TestActivity.this, MainActivity.class));
        });
    }
}
