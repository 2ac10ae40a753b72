/*
 * Builds the SMS, email and app-chooser share texts once, in the constructor, by filling the app
 * name and market URL into format strings from resources. The getters only return these cached
 * strings, so the values are fixed for the life of the instance.
 */
package com.dalrevia.radio;

import android.content.res.Resources;

public class ANShareResourceProvider implements IShareResources {

    private Resources mSource;
    
    private final String shareSmsBody;
    private final String shareEmailBody;
    private final String shareEmailSubject;
    private final String shareAppChooser;
    
    public ANShareResourceProvider(Resources res) {
        mSource = res;
        
        String marketUrl = mSource.getString(R.string.market_download_url);
        String appName = mSource.getString(R.string.app_name);
        
        // Argument order matters: the body templates receive the app name first and the market URL
        // second. The subject and chooser templates below receive only the app name.
        shareSmsBody = String.format(mSource.getString(R.string.share_sms_body_text), appName, marketUrl);
        shareEmailBody = String.format(mSource.getString(R.string.share_email_body_text), appName, marketUrl);
        shareEmailSubject = String.format(mSource.getString(R.string.share_email_subject_text), appName);
        shareAppChooser = String.format(mSource.getString(R.string.share_app_chooser_text), appName);
    }
    
    @Override
    public String getShareSmsBodyText() {
        return shareSmsBody;
    }

    @Override
    public String getShareEmailBodyText() {
        return shareEmailBody;
    }
    
    @Override
    public String getShareEmailSubjectText() {
        return shareEmailSubject;
    }
    
    @Override
    public String getShareAppChooserText() {
        return shareAppChooser;
    }
    
}
