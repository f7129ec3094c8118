package com.welrovan.app.free;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.app.free.data.AppDataManager;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.PreferenceUtils;

public class DisplaySettingsActivity extends Activity implements View.OnClickListener {
    /**
     * These keys name stored preferences. Renaming one drops the value saved under the old name,
     * and the screen falls back to the default.
     */
    public static String PAGE_APP_ROW_KEY = "page_app_row";

    public static String PAGE_APP_COLUMN_KEY = "page_app_column";

    public static String DOCK_APP_COLUMN_KEY = "dock_app_column";

    public static String TEXT_COLOR_KEY = "text_color_value";

    public static String ICON_SIZE_KEY = "icon_size";

    public static String LABEL_SIZE_KEY = "label_size";

    public static String EFFECT_TYPE_KEY = "effect_type_value";

    public static String EFFECT_NEW_FEATURE_KEY = "effect_new_feature";

    public static String TEXT_COLOR_NEW_FEATURE_KEY = "text_color_new_feature";

    /**
     * This is position 0 in TEXT_COLORS, used when no color is stored.
     */
    public static int DEFAULT_TEXT_COLOR_INDEX = 0;

    public static int EFFECT_ZROTATE_VALUE = 1;

    public static int EFFECT_DEFAULT = 0;
    public static int EFFECT_ZROTATE = 1;
    public static int EFFECT_SCALE = 2;
    public static int EFFECT_WILD = 3;
    public static int EFFECT_BULLDOZE = 4;
    public static int EFFECT_CARDSTACK = 5;
    public static int EFFECT_CUBE = 6;
    public static int EFFECT_FADE = 7;
    public static int EFFECT_FLIP = 8;
    public static int EFFECT_FLIPX = 9;

    /**
     * The stored text color is an index into this array, from 0 to 18. Index 0, the default,
     * parses to white.
     */
    public static String[] TEXT_COLORS = new String[] { "#ffffff", "#000000", "#723e28", "#fcab98", "#426cb6", "#335815",
            "#8575cd", "#19d1c9", "#fc8a03", "#3130c9", "#fc525d", "#491560", "#93da00", "#ffb600", "#100fab",
            "#00a52c", "#dd331c", "#fff000", "#f044a6" };

    TextView pageAppRowValue;
    TextView pageAppColumnValue;
    TextView dockAppColumnValue;
    TextView textSizeValue;
    TextView effectTypeValue;
    View textColorView;
    TextView iconSizeValue;

    ImageView textColorNewFeature;
    ImageView effectNewFeature;

    int pageAppRow;
    int pageAppColumn;
    int dockAppColumn;
    int textColor;
    int iconSize;
    int labelSize;
    int effectType;

    /**
     * Values and labels are parallel: dialog position i shows label i and stands for value i.
     */
    int[] pageAppRowValues = { 4, 5, 6 };
    String[] pageAppRowLabels = { "4", "5", "6" };

    /**
     * The dock column dialog reuses these column values and labels.
     */
    int[] pageAppColumnValues = { 4, 5 };
    String[] pageAppColumnLabels = { "4", "5" };

    int[] iconSizeValues = { DisplayUtils.SIZE_SMALL, DisplayUtils.SIZE_MIDDLE, DisplayUtils.SIZE_BIG };
    /**
     * These are filled in onCreate in small, middle, big order to match iconSizeValues. The label
     * size dialog uses them too.
     */
    String iconSizeLabels[] = new String[iconSizeValues.length];

    int[] textColorValues = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };

    /**
     * EFFECT_FLIPX is not listed, so a stored FLIPX preselects position 0 in the effect dialog,
     * while loadEffectType still labels it.
     */
    int[] effectValues = { EFFECT_DEFAULT, EFFECT_ZROTATE, EFFECT_SCALE, EFFECT_WILD, EFFECT_BULLDOZE,
            EFFECT_CARDSTACK, EFFECT_CUBE, EFFECT_FADE, EFFECT_FLIP };
    /**
     * These are filled in onCreate in the same order as effectValues, and the two must stay
     * aligned.
     */
    String effectLabels[] = new String[effectValues.length];

    /**
     * Both badges show until their preference is stored as false.
     */
    private void updateNewFeatureBadges() {
        if (PreferenceUtils.getBoolean(DisplaySettingsActivity.this, TEXT_COLOR_NEW_FEATURE_KEY, true)) {
            textColorNewFeature.setVisibility(View.VISIBLE);
        } else {
            textColorNewFeature.setVisibility(View.GONE);
        }

        if (PreferenceUtils.getBoolean(DisplaySettingsActivity.this, EFFECT_NEW_FEATURE_KEY, true)) {
            effectNewFeature.setVisibility(View.VISIBLE);
        } else {
            effectNewFeature.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        findViewById(R.id.back_btn).setOnClickListener(DisplaySettingsActivity.this);
        findViewById(R.id.page_app_row).setOnClickListener(DisplaySettingsActivity.this);
        findViewById(R.id.page_app_column).setOnClickListener(DisplaySettingsActivity.this);
        findViewById(R.id.dock_app_column).setOnClickListener(DisplaySettingsActivity.this);
        findViewById(R.id.icon_size).setOnClickListener(DisplaySettingsActivity.this);
        findViewById(R.id.text_size).setOnClickListener(DisplaySettingsActivity.this);
        findViewById(R.id.text_color).setOnClickListener(DisplaySettingsActivity.this);
        findViewById(R.id.effect_type).setOnClickListener(DisplaySettingsActivity.this);

        pageAppRowValue = (TextView) findViewById(R.id.page_app_row_value);
        pageAppColumnValue = (TextView) findViewById(R.id.page_app_column_value);
        dockAppColumnValue = (TextView) findViewById(R.id.dock_app_column_value);
        textColorView = findViewById(R.id.text_color_view);
        iconSizeValue = (TextView) findViewById(R.id.icon_size_value);
        textSizeValue = (TextView) findViewById(R.id.text_size_value);
        effectTypeValue = (TextView) findViewById(R.id.effect_type_value);

        textColorNewFeature = (ImageView) findViewById(R.id.text_color_new_feature);
        effectNewFeature = (ImageView) findViewById(R.id.effct_new_feature);
    }

    private void loadPageAppRow() {
        // The stored value is shown as is, without checking that it is one of pageAppRowValues.
        pageAppRow = PreferenceUtils.getInt(DisplaySettingsActivity.this, PAGE_APP_ROW_KEY, DisplayUtils.DEFAULT_PAGE_APP_ROW);
        pageAppRowValue.setText(String.valueOf(pageAppRow));
    }

    private void loadPageAppColumn() {
        pageAppColumn = PreferenceUtils.getInt(DisplaySettingsActivity.this, PAGE_APP_COLUMN_KEY, DisplayUtils.DEFAULT_PAGE_APP_COLUMN);
        pageAppColumnValue.setText(String.valueOf(pageAppColumn));
    }

    private void loadDockAppColumn() {
        dockAppColumn = PreferenceUtils.getInt(DisplaySettingsActivity.this, DOCK_APP_COLUMN_KEY, DisplayUtils.DEFAULT_DOCK_APP_COLUMN);
        dockAppColumnValue.setText(String.valueOf(dockAppColumn));
    }

    private void loadTextColor() {
        textColor = PreferenceUtils.getInt(DisplaySettingsActivity.this, TEXT_COLOR_KEY, DEFAULT_TEXT_COLOR_INDEX);
        // A stored index outside 0 to 18 throws ArrayIndexOutOfBoundsException before parseColor
        // runs.
        textColorView.setBackgroundColor(Color.parseColor(TEXT_COLORS[textColor]));
    }

    private void loadEffectType() {
        effectType = PreferenceUtils.getInt(DisplaySettingsActivity.this, EFFECT_TYPE_KEY, EFFECT_DEFAULT);
        // A stored value outside 0 to 9 matches no branch and leaves the previous label text, yet
        // it is still passed on below.
        if (effectType == EFFECT_DEFAULT) {
            effectTypeValue.setText(R.string.effect_default);
        } else if (effectType == EFFECT_ZROTATE) {
            effectTypeValue.setText(R.string.effect_zrotate);
        } else if (effectType == EFFECT_SCALE) {
            effectTypeValue.setText(R.string.effect_scale);
        } else if (effectType == EFFECT_WILD) {
            effectTypeValue.setText(R.string.effect_wild);
        } else if (effectType == EFFECT_BULLDOZE) {
            effectTypeValue.setText(R.string.effect_bulldoze);
        } else if (effectType == EFFECT_CARDSTACK) {
            effectTypeValue.setText(R.string.effect_cardstack);
        } else if (effectType == EFFECT_CUBE) {
            effectTypeValue.setText(R.string.effect_cube);
        } else if (effectType == EFFECT_FADE) {
            effectTypeValue.setText(R.string.effect_fade);
        } else if (effectType == EFFECT_FLIP) {
            effectTypeValue.setText(R.string.effect_flip);
        } else if (effectType == EFFECT_FLIPX) {
            effectTypeValue.setText(R.string.effect_flipx);
        }
        // This runs on every resume, so AppDataManager gets the stored effect even if the effect
        // dialog is never opened.
        AppDataManager.setEffectType(effectType);
    }

    private void loadIconSize() {
        iconSize = PreferenceUtils.getInt(DisplaySettingsActivity.this, ICON_SIZE_KEY, DisplayUtils.SIZE_MIDDLE);
        // An unknown stored size matches no branch and leaves the label text unchanged.
        if (iconSize == DisplayUtils.SIZE_MIDDLE) {
            iconSizeValue.setText(R.string.setting_size_middle);
        } else if (iconSize == DisplayUtils.SIZE_SMALL) {
            iconSizeValue.setText(R.string.setting_size_small);
        } else if (iconSize == DisplayUtils.SIZE_BIG) {
            iconSizeValue.setText(R.string.setting_size_big);
        }
    }

    private void loadLabelSize() {
        labelSize = PreferenceUtils.getInt(DisplaySettingsActivity.this, LABEL_SIZE_KEY, DisplayUtils.SIZE_MIDDLE);
        if (labelSize == DisplayUtils.SIZE_MIDDLE) {
            textSizeValue.setText(R.string.setting_size_middle);
        } else if (labelSize == DisplayUtils.SIZE_SMALL) {
            textSizeValue.setText(R.string.setting_size_small);
        } else if (labelSize == DisplayUtils.SIZE_BIG) {
            textSizeValue.setText(R.string.setting_size_big);
        }
    }

    private void showPageAppRowDialog() {
        int selected = 0;
        // A stored row not in pageAppRowValues leaves selected at 0, so the dialog preselects the
        // first option, 4.
        for (int i = 0; i < pageAppRowValues.length; i++) {
            if (pageAppRow == pageAppRowValues[i]) {
                selected = i;
                break;
            }
        }
        // The int after the position is 0 for these dialogs. The color and effect dialogs pass 1
        // and 2 and also give a subtitle.
        SingleSelectActivity.launch(DisplaySettingsActivity.this, getString(R.string.page_app_row), null,
                pageAppRowLabels, selected, 0, pageAppRowCallback);
    }

    private void showPageAppColumnDialog() {
        int selected = 0;
        for (int i = 0; i < pageAppColumnValues.length; i++) {
            if (pageAppColumn == pageAppColumnValues[i]) {
                selected = i;
                break;
            }
        }
        SingleSelectActivity.launch(DisplaySettingsActivity.this, getString(R.string.page_app_column), null,
                pageAppColumnLabels, selected, 0, pageAppColumnCallback);
    }

    private void showDockAppColumnDialog() {
        int selected = 0;
        // Dock columns are matched against the page column values, so only 4 or 5 can be
        // preselected.
        for (int i = 0; i < pageAppColumnValues.length; i++) {
            if (dockAppColumn == pageAppColumnValues[i]) {
                selected = i;
                break;
            }
        }
        SingleSelectActivity.launch(DisplaySettingsActivity.this, getString(R.string.dock_app_column), null,
                pageAppColumnLabels, selected, 0, dockAppColumnCallback);
    }

    private void showIconSizeDialog() {
        int selected = 0;
        for (int i = 0; i < iconSizeValues.length; i++) {
            if (iconSize == iconSizeValues[i]) {
                selected = i;
                break;
            }
        }
        SingleSelectActivity.launch(DisplaySettingsActivity.this, getString(R.string.setting_icon_size), null,
                iconSizeLabels, selected, 0, iconSizeCallback);
    }

    private void showLabelSizeDialog() {
        int selected = 0;
        // Label size shares the icon size values and labels.
        for (int i = 0; i < iconSizeValues.length; i++) {
            if (labelSize == iconSizeValues[i]) {
                selected = i;
                break;
            }
        }
        SingleSelectActivity.launch(DisplaySettingsActivity.this, getString(R.string.setting_label_size), null,
                iconSizeLabels, selected, 0, labelSizeCallback);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.text_color) {
            // The color dialog lists the hex strings themselves as its labels, and the stored
            // index is matched to its position.
            int selected = 0;
            for (int i = 0; i < textColorValues.length; i++) {
                if (textColor == textColorValues[i]) {
                    selected = i;
                    break;
                }
            }
            AdStatistic.recordEvent("SETTING_TEXT_COLOR");
            SingleSelectActivity.launch(DisplaySettingsActivity.this, getString(R.string.setting_text_color),
                    getString(R.string.launcher_settings), TEXT_COLORS, selected, 1, textColorCallback);
        } else if (id == R.id.effect_type) {
            int selected = 0;
            for (int i = 0; i < effectValues.length; i++) {
                if (effectType == effectValues[i]) {
                    selected = i;
                    break;
                }
            }
            AdStatistic.recordEvent("SETTING_EFFECT_TYPE");
            SingleSelectActivity.launch(DisplaySettingsActivity.this, getString(R.string.setting_effect_type),
                    getString(R.string.launcher_settings), effectLabels, selected, 2, effectCallback);
        } else if (id == R.id.page_app_row) {
            AdStatistic.recordEvent("SETTING_PAGE_APP_ROW");
            showPageAppRowDialog();
        } else if (id == R.id.page_app_column) {
            AdStatistic.recordEvent("SETTING_PAGE_APP_COLUMN");
            showPageAppColumnDialog();
        } else if (id == R.id.dock_app_column) {
            AdStatistic.recordEvent("SETTING_DOCK_APP_COLUMN");
            showDockAppColumnDialog();
        } else if (id == R.id.icon_size) {
            AdStatistic.recordEvent("SETTING_ICON_SIZE");
            showIconSizeDialog();
        } else if (id == R.id.text_size) {
            AdStatistic.recordEvent("SETTING_TEXT_SIZE");
            showLabelSizeDialog();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.display_seting_layout);
        Log.d("Activity", DisplaySettingsActivity.this.getClass().getName().toString());
        // Labels are filled here, before any dialog can open, because getString needs the
        // activity's resources and field initializers run before onCreate.
        iconSizeLabels[0] = getString(R.string.setting_size_small);
        iconSizeLabels[1] = getString(R.string.setting_size_middle);
        iconSizeLabels[2] = getString(R.string.setting_size_big);

        effectLabels[0] = getString(R.string.effect_default);
        effectLabels[1] = getString(R.string.effect_zrotate);
        effectLabels[2] = getString(R.string.effect_scale);
        effectLabels[3] = getString(R.string.effect_wild);
        effectLabels[4] = getString(R.string.effect_bulldoze);
        effectLabels[5] = getString(R.string.effect_cardstack);
        effectLabels[6] = getString(R.string.effect_cube);
        effectLabels[7] = getString(R.string.effect_fade);
        effectLabels[8] = getString(R.string.effect_flip);

        bindViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onActivityPaused(DisplaySettingsActivity.this);
    }

    @Override
    public void onResume() {
        // All settings are reloaded on each resume, so the screen reflects what is stored at that
        // moment, including changes made while another activity was in front.
        super.onResume();
        ActivityTracker.onActivityResumed(DisplaySettingsActivity.this);
        loadPageAppRow();
        loadPageAppColumn();
        loadDockAppColumn();
        loadTextColor();
        loadIconSize();
        loadLabelSize();
        loadEffectType();
        updateNewFeatureBadges();
    }

    /**
     * Each callback is built at construction and holds this activity.
     */
    OnOptionSelectedListener textColorCallback = new TextColorSelectListener(DisplaySettingsActivity.this);

    OnOptionSelectedListener effectCallback = new EffectTypeSelectListener(DisplaySettingsActivity.this);

    OnOptionSelectedListener pageAppRowCallback = new PageAppRowSelectListener(DisplaySettingsActivity.this);

    OnOptionSelectedListener pageAppColumnCallback = new PageAppColumnSelectListener(DisplaySettingsActivity.this);

    OnOptionSelectedListener dockAppColumnCallback = new DockAppColumnSelectListener(DisplaySettingsActivity.this);

    OnOptionSelectedListener iconSizeCallback = new IconSizeSelectListener(DisplaySettingsActivity.this);

    OnOptionSelectedListener labelSizeCallback = new LabelSizeSelectListener(DisplaySettingsActivity.this);
}
