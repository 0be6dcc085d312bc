/*
 * Lists the operations the native side can request from the Android side: screen orientation, APK
 * installation, image picking, device token retrieval, and creating, placing, loading, showing and
 * snapshotting poker views. Each view is identified by an integer id plus a view-type code.
 */
package org.qtproject.qt5.android.bindings;

public interface NativeCalls
{
	void setScreenOrientation(int a_orientation);
	void installApk(String a_packagePath);
	void pickImage(int maxSize);

    void getDeviceToken();
    void setVerticalScrollBarEnabledForWebView(int a_id, boolean a_enable);
    void setHorizontalScrollBarEnabledForWebView(int a_id, boolean a_enable);
    void setIsBanner(int id, boolean a_isBanner);
	void setTemporaryImagePath(String a_path);

	void attachPokerViewToMainLayout(int id, int a_typeOfView, int a_leftCorner, int a_topCorner, int a_width, int a_height);
    void removePokerView(int id, int a_typeOfView);
    void createNewPokerView(int id, int a_typeOfView);
	void enableSnapshootingForPokerView(int id, int a_typeOfView, boolean a_enable);

    void loadUrlAtWebView(int id, String a_url);
    void loadHtmlAtWebView(int id, String a_html);
    /**
     * The argument order differs from attachPokerViewToMainLayout, because here the view-type code
     * comes last.
     */
    void movePokerView(int id, int a_leftCorner, int a_topCorner, int a_typeOfView);
    void resizePokerView(int id, int a_width, int a_height, int a_typeOfView);
    void setVisibilityForPokerView(int id, int a_visibility, int a_typeOfView);
    int getVisibilityForPokerView(int id, int a_typeOfView);
}
