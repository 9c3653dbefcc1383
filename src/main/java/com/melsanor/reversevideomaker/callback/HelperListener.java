/*
 * Callback contract that hands a list of files to its implementer in one call.
 */
package com.melsanor.reversevideomaker.callback;

import java.io.File;
import java.util.ArrayList;

public interface HelperListener {

    void onHelperFinished(ArrayList<File> fileArrayList);
}
