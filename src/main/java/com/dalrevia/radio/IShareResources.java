/*
 * Supplies the ready-made texts used when sharing the app by SMS, by email or through an app
 * chooser.
 */
package com.dalrevia.radio;

public interface IShareResources {

    String getShareSmsBodyText();
    String getShareEmailBodyText();
    String getShareEmailSubjectText();
    String getShareAppChooserText();
}
