/*
 * Shows and hides one full-screen guide overlay as a system alert window, with all state held in
 * static fields. show fills in appContext and windowManager on first use, stores the title and
 * bottom message, has the overlay lay out two highlighted steps, then adds it to the window
 * manager. hide removes the steps and then the view. The showing flag makes repeated show or hide
 * calls do nothing, and the same GuideOverlay is reused across shows.
 */
package com.welrovan.app.free.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.WindowManager;

import com.welrovan.app.free.LaucherApplication;
import com.welrovan.app.free.service.GuidingService;

public class FloatingWindow {

    static Context appContext;
    static boolean showing;
    private static GuideOverlay floatView;
    static WindowManager windowManager;
    static String pendingMessage;
    static String pendingTitle;

	public static int getStatusBarHeight(){
		// Looks the height up by resource name in the platform resources and returns 0 if the
		// device has no such resource. It reads appContext, which only initContext sets, so a show
		// must have run first.
		int result = 0;
		int resourceId = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = appContext.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
    
    private static void layoutFloatView(int offsetX1, int offsetY1, int maskWidth1, int maskHeight1,
                                        int offsetX2, int offsetY2, int maskWidth2, int maskHeight2) {
        if (floatView == null) {
            floatView = new GuideOverlay(appContext);
        }

		// Step offsets are moved up by the status bar height: with a 75 px bar, offsetY1 300
		// becomes 225.
		int translatedY = getStatusBarHeight();
        floatView.showStep1(offsetX1, offsetY1 - translatedY, maskWidth1, maskHeight1);
        floatView.showStep2(offsetX2, offsetY2 - translatedY, maskWidth2, maskHeight2);
    }

    public static void show(String title,
    		                int offsetX1,
                            int offsetY1,
                            int maskWidth1,
                            int maskHeight1,
                            String bottomMsg,
                            int offsetX2,
                            int offsetY2,
                            int maskWidth2,
                            int maskHeight2) {
        // While the overlay is showing, a new call is dropped, including its title and message.
        if (showing) return;

        initContext();
        FloatingWindow.pendingTitle = title; 
        FloatingWindow.pendingMessage = bottomMsg;
        layoutFloatView(offsetX1, offsetY1, maskWidth1, maskHeight1, offsetX2, offsetY2, maskWidth2, maskHeight2);
        addFloatView();
    }
    
    public static void hide() {
        if (!showing) return;
        if (floatView == null) return;
        
        // The steps are hidden before the view is removed from the window.
        floatView.hideSteps();

        windowManager.removeView(floatView);
        showing = false;
    }

    public static boolean isShowing() {
        return showing;
    }

    public static void startGuidingService() {
        Context context = LaucherApplication.getInstance();
        Intent intent = new Intent();
        intent.setClass(context, GuidingService.class);
        context.startService(intent);
    }

    private static void initContext() {
        if (appContext == null) appContext = LaucherApplication.getInstance();
        if (windowManager == null) windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE); 
    }

    private static void addFloatView() {
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // The window is neither focusable nor touchable, so input passes to the windows beneath
        // while the translucent overlay covers the whole screen.
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        wmParams.flags = 0;
        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; 
        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        wmParams.format = PixelFormat.TRANSLUCENT;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // showing becomes true only after addView has returned.
        if (floatView != null) {
            windowManager.addView(floatView, wmParams);
            floatView.setFocusableInTouchMode(false);
            showing = true;
        }
    }
}
