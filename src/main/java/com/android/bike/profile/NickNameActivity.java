/*
 * Edits the nickname. Any incoming text goes into the field with the cursor after it. The confirm
 * button in the title bar checks the trimmed input before handing it back. Leaving with back sets
 * no result, so the caller gets RESULT_CANCELED and no name.
 */
package com.android.bike.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.zaldaria.usebike.R;
import com.xyd.baselibrary.activity.BaseActivity;

/**
 * 修改昵称. Starts with the alias given in "NickName"; the right title returns the typed one in
 * "name" with RESULT_OK. PersonInformationActivity sends it to the server.
 */
public class NickNameActivity extends BaseActivity {

    private EditText et_nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name);
        setTitle("修改昵称");
        setRight(R.string.sure);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        String nickName = getIntent().getStringExtra("NickName");
        if (!TextUtils.isEmpty(nickName)) {
            et_nickname.setText(nickName);
            // The cursor goes to the end so typing continues after the current name.
            et_nickname.setSelection(nickName.length());
        }
    }

    @Override
    protected void handleRightFlow() {
        String name = et_nickname.getText().toString().trim();
        // Input of only spaces trims to empty and is refused, which leaves the screen open.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("name", name);
        setResult(RESULT_OK, intent);
        finish();
    }
}
