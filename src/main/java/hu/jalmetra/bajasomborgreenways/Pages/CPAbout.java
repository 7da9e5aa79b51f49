/*
 * Renders the about page body from stored content by replacing the version placeholder in the
 * start part and then appending the end part. The version label is built from the app's version
 * name and version code. When the content or its start part is missing, the body is set to an
 * empty string.
 */
package hu.jalmetra.bajasomborgreenways.Pages;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Pages.CPContent;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.bajasomborgreenways.R;

public class CPAbout extends CPContent {

    public CPAbout(int contentId, String lang) {
        super(contentId, lang);
    }

    @Override
    protected void renderBody() {
        String body = "";

        if (getContent() != null && !Toolkit.isNullOrEmpty(getContent().getContent_start())) {

            body = getContent().getContent_start();
            body = body.replace("<!-- PH_VERSION_PH -->", getVersion());

            body = body.concat(getContent().getContent_end());
        }

        setContentPart(Enums.PagePartName.ptnBody, body);
    }

    /**
     * For versionName "1.4" and versionCode 12 this yields the label text followed by ": 1.4.12";
     * if the package lookup fails, both parts stay empty and only the label and ": " remain.
     */
    private String getVersion() {

        String version = "";
        String revision = "";

        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            version = pInfo.versionName;
            revision = "." + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return getContext().getString(R.string.lbl_app_version) + ": " + version + revision;
    }
}
