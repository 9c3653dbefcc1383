/*
 * Renders a reusable prompt from four string extras (title, subtitle, button text, event name) and
 * reports the user's choice as a local broadcast. For the two rename events it swaps the text
 * block for an edit box prefilled with the title; for any other event it shows title and subtitle
 * as a confirmation. Pressing the save button broadcasts the action "custom-event-name" carrying
 * the event and, in rename mode, the new name, then closes; the close icon and the cancel button
 * close without broadcasting.
 */
package com.melsanor.reversevideomaker.custom_prompt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.serviceprovider.Utils;

import com.melsanor.reversevideomaker.R;
import com.melsanor.reversevideomaker.activity.BaseActivity;

public class CustomPromptActivity extends BaseActivity {

    private EditText edit1;
    private LinearLayout editTextLl;
    private String text;
    private String subtext;
    private String buttonText;
    /**
     * Set only when save is pressed in rename mode; otherwise it stays null, so the two-argument
     * listenerEvent sends a null "rename_file" extra.
     */
    private String renameText;
    private String custom_event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custome_prompt);
        init();
    }

    private void init() {
        LinearLayout adsbanner = (LinearLayout) findViewById(R.id.adsNative);
        if (Utils.isNetworkConnected(this)) {
            adsbanner.addView(getBannerLarge());
        }
        LinearLayout textView_ll = (LinearLayout) findViewById(R.id.text_ll);
        editTextLl = (LinearLayout) findViewById(R.id.edittext_ll);
        TextView textView = (TextView) findViewById(R.id.text);
        TextView subtextview = (TextView) findViewById(R.id.subtext);
        edit1 = (EditText) findViewById(R.id.edit1);
        if (getIntent().getExtras() != null) {
            text = getIntent().getExtras().getString("custom_prompt_text");
            subtext = getIntent().getExtras().getString("custom_prompt_subtext");
            custom_event = getIntent().getExtras().getString("custom_event");
            buttonText = getIntent().getExtras().getString("custom_prompt_button");
        }
        if (text != null || subtext != null) {
            textView.setText(text);
            subtextview.setText(subtext);
        }

        // Rename mode is chosen when the event equals either rename constant, ignoring case. This
        // branch expects the title extra to be present, because its length places the cursor at
        // the end of the prefilled text.
        if (custom_event != null && (custom_event.equalsIgnoreCase(CustomPromptUtil.Gallery_Rename) || custom_event.equalsIgnoreCase(CustomPromptUtil.Preview_Rename))) {
            textView_ll.setVisibility(View.GONE);
            editTextLl.setVisibility(View.VISIBLE);
            edit1.setText(text);
            edit1.setSelection(text.length());
        }

        Button btnSave = (Button) findViewById(R.id.save);
        // The save button gets a listener only when button text was supplied; without it, pressing
        // save does nothing.
        if (buttonText != null) {
            btnSave.setText(buttonText);
            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The edit box is visible only in rename mode, so its visibility tells the two
                    // modes apart.
                    if (editTextLl.getVisibility() != View.VISIBLE) {
                        listenerEvent(CustomPromptActivity.this, custom_event);
                        finish();
                    } else {
                        if (edit1.getText().length() != 0) {
                            // The subtitle is appended to the entered name: typing "clip" with a
                            // subtitle of ".mp4" sends "clip.mp4".
                            renameText = edit1.getText().toString() + subtext;
                            listenerEvent(CustomPromptActivity.this, custom_event, renameText);
                            finish();
                        } else {
                            // Empty input keeps the screen open and flags the field instead of
                            // broadcasting.
                            edit1.requestFocus();
                            edit1.setError("Please Enter Text");
                        }
                    }
                }
            });
        }

        ImageView cross_icon = (ImageView) findViewById(R.id.cross_icon);
        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }


    /**
     * Broadcasts within this app through LocalBroadcastManager; the "rename_file" extra comes from
     * the field, which is null outside rename mode.
     */
    private void listenerEvent(Context context, String event) {
        Intent intent = new Intent("custom-event-name");
        intent.putExtra("listenerEvent", event);
        intent.putExtra("rename_file", renameText);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * Same action and extras as the two-argument form, but the new name is passed in explicitly.
     */
    private void listenerEvent(Context context, String event, String renameText) {
        Intent intent = new Intent("custom-event-name");
        intent.putExtra("listenerEvent", event);
        intent.putExtra("rename_file", renameText);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onAHandlerDestroy();
    }

}
