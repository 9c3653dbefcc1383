/*
 * Opens CustomPromptActivity with a title, subtitle, button text and event name placed under the
 * same extra keys that the activity reads. The event constants are the values callers pass in; the
 * activity compares the event against the rename constants and sends it back unchanged in its
 * broadcast.
 */
package com.melsanor.reversevideomaker.custom_prompt;

import android.content.Context;
import android.content.Intent;

public class CustomPromptUtil {

    static final String CUSTOM_PROMPT_TITLE = "custom_prompt_text";
    static final String CUSTOM_PROMPT_SUBTITLE = "custom_prompt_subtext";
    static final String CUSTOM_PROMPT_BUTTONTEXT = "custom_prompt_button";
    static final String CUSTOM_EVENT = "custom_event";
    public static final String Gallery_Delete = "galley_delete";
    public static final String Gallery_All_Delete = "galley_all_delete";
    public static final String Gallery_Rename = "gallery_rename";
    public static final String Preview_Rename = "preview_rename";
    public static final String Preview_Delete = "preview_delete";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the prompt from any Context, not only from an
     * Activity.
     */
    public static void openCustomPrompt(Context context, String title, String subtitle, String btnText, String event) {
        context.startActivity(new Intent(context, CustomPromptActivity.class)
                .putExtra(CUSTOM_PROMPT_TITLE, title)
                .putExtra(CUSTOM_PROMPT_SUBTITLE, subtitle)
                .putExtra(CUSTOM_PROMPT_BUTTONTEXT, btnText)
                .putExtra(CUSTOM_EVENT, event)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
