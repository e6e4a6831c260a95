/*
 * Text view that, while a configuration flag is on, reads a line height from its text appearance
 * and applies it. Construction wraps the context with ContextThemer. It then skips the line height
 * when a custom appearance attribute is present or no appearance is found. setTextAppearance
 * applies the line height from the given appearance directly, without the custom-appearance check.
 */
package app.textview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import styling.AttributeReader;
import styling.FlagReader;

import theme.ContextThemer;

import values.ConfigKeys;
import values.StyleableAttrs;

/**
 * 扩展 {@link AppCompatTextView}，当配置启用时，应用自定义行高属性。
 */
public class StyledTextView extends AppCompatTextView {

    public StyledTextView(Context context, AttributeSet attrs) {
        // Uses the platform textViewStyle as default style attribute.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    private void applyLineHeight(Resources.Theme theme, int themedAppearanceId) {
        TypedArray themedAppearance = theme.obtainStyledAttributes(
                themedAppearanceId, StyleableAttrs.LINE_HEIGHT_STYLE);
        int height = readFirstIntAttr(getContext(), themedAppearance,
                StyleableAttrs.LINE_HEIGHT_ATTR,
                StyleableAttrs.LINE_HEIGHT_ATTR_FALLBACK);
        themedAppearance.recycle();
        // A negative result leaves the current line height untouched; zero is applied.
        if (height >= 0) {
            setLineHeight(height);
        }
    }

    /**
     * 从主题中读取外观资源 ID。
     *
     * @return 如果未找到，返回 -1。
     */
    private static int readTextAppearanceId(Resources.Theme theme, AttributeSet attrs,
                                             int defStyleAttr, int defStyleRes) {
        TypedArray themedAttrs = theme.obtainStyledAttributes(
                attrs, StyleableAttrs.TEXT_APPEARANCE_STYLE, defStyleAttr, defStyleRes);
        int id = themedAttrs.getResourceId(
                StyleableAttrs.TEXT_APPEARANCE_ATTR, -1);
        themedAttrs.recycle();
        return id;
    }

    private void applyTextAppearance(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (!isFeatureEnabled(context)) return;

        Resources.Theme theme = context.getTheme();

        // 优先使用自定义外观的文本相关属性
        if (hasCustomAppearance(context, theme, attrs, defStyleAttr, defStyleRes)) return;

        int themedAppearanceId = readTextAppearanceId(theme, attrs, defStyleAttr,
                defStyleRes);
        // No appearance in attributes, default style or theme leaves the line height as the
        // superclass set it.
        if (themedAppearanceId == -1) return;

        applyLineHeight(theme, themedAppearanceId);
    }

    /**
     * 遍历属性 ID 列表，返回第一个有效值；
     * 如果全部不可用，回退到 -1。
     */
    private static int readFirstIntAttr(Context context, TypedArray array,
                                         int... resourceIds) {
        int value = -1;
        // The loop stops at the first non-negative value: reads of -1 then 24 give 24; if every
        // read is negative, or no IDs are passed, the last read or -1 is returned.
        for (int i = 0; i < resourceIds.length && value < 0; i++) {
            value = AttributeReader.readAttribute(context, array, resourceIds[i], -1);
        }
        return value;
    }

    /**
     * 判断是否存在有效的自定义外观资源 ID。
     */
    private static boolean hasCustomAppearance(Context context, Resources.Theme theme,
                                                AttributeSet attrs, int defStyleAttr,
                                                int defStyleRes) {
        TypedArray array = theme.obtainStyledAttributes(
                attrs, StyleableAttrs.TEXT_APPEARANCE_STYLE,
                defStyleAttr, defStyleRes);

        int value = readFirstIntAttr(context, array,
                StyleableAttrs.CUSTOM_APPEARANCE_ATTR,
                StyleableAttrs.CUSTOM_APPEARANCE_ATTR_FALLBACK);
        array.recycle();

        // Any value except -1 counts as present, including zero.
        return value != -1;
    }

    /**
     * 覆盖以在直接应用时处理外观。
     */
    @Override
    public void setTextAppearance(Context context, int resid) {
        // The superclass applies the appearance before the line height is read from the same
        // resource id.
        super.setTextAppearance(context, resid);

        if (!isFeatureEnabled(context)) return;
        applyLineHeight(context.getTheme(), resid);
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The wrapped context reaches the superclass, so getContext() in applyTextAppearance
        // returns it; defStyleRes is always 0 here.
        super(ContextThemer.wrapContext(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        applyTextAppearance(attrs, defStyleAttr, 0);
    }

    private static boolean isFeatureEnabled(Context context) {
        // The flag defaults to true, so a missing setting keeps the feature on.
        return FlagReader.readFlag(context, ConfigKeys.FEATURE_ENABLED, true);
    }
}
