/*
 * Builds a title bar view entirely in code: the constructor reads a few styled attributes, then
 * creates every variant of the bar at once, a centred title, a bottom divider, several left-side
 * and right-side button groups, a search panel, a recommend header and a two-line title, and hides
 * all but the default ones. Callers then choose what shows by calling switchStyle for the centre
 * area and setLeftButtonStyle or setRightButtonStyle for the sides. The stored side styles decide
 * which group the show, hide and get methods act on. In a layout editor only the title group and
 * divider are attached, and the null checks in most methods keep them harmless there.
 */
package com.zenvolix.financing.client.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.SearchView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldalix.android.androidcommon.utils.drawable.DrawableUtils;
import com.soldalix.android.androidcommon.widget.RoundImageView;
import com.fenvanex.android.licaiclient.R;
import com.zenvolix.financing.utils.SystemUtils;

/**
 * Child views are kept in fields so later calls can restyle or toggle them; package-private fields
 * such as titleView and searchView are also reachable from other classes in this package.
 */
public class CommonTitleBar extends RelativeLayout {

    /**
     * Selects which centre panel switchStyle shows; after each call with a non-null value exactly
     * one of the four panels is visible.
     */
    public enum CommonStyle {
        STYLE_NORMAL, STYLE_SEARCH, STYLE_RECOMMEND, STYLE_SUBTITLE
    }

    /**
     * Picks which right-side group setRightButtonStyle shows and which one getRightButton,
     * showRightButton and hideRightButton act on.
     */
    public enum CommonTitleBarRightButtonStyle {
        RIGHTBUTTONSTYLE_TEXTONLY, RIGHTBUTTONSTYLE_BUTTONONLY, RIGHTBUTTONSTYLE_TWOBUTTON, RIGHTBUTTONSTYLE_IMAGEBUTTON
    }

    /**
     * Picks which left-side group setLeftButtonStyle shows and which one getLeftButton,
     * showLeftButton and hideLeftButton act on.
     */
    public enum CommonTitleBarLeftButtonStyle {
        LEFTBUTTONSTYLE_BACKBUTTON, LEFTBUTTONSTYLE_SCREENINFORMATION, LEFTBUTTONSTYLE_TWOBUTTON
    }

    private int titleTextColor;
    /**
     * Converted with COMPLEX_UNIT_PX in the constructor, which returns the value unchanged; the
     * title text itself takes its size from a dimension resource.
     */
    private float titleTextSize = 18;
    private String titleText;
    private int backgroundColor;
    private int dividerSize;
    /**
     * Divider height in pixels; the constructor replaces it with the attribute at index 12 when
     * present, else keeps 4.
     */
    private int dividerHeight = 4;
    /**
     * Fully transparent default, overwritten in the constructor by attribute index 2 or the
     * common_red color; it colors the left button text and the right text button label.
     */
    private int rightButtonTextColor = 0x00000000;
    private int leftIconResId;
    private int rightIconResId;
    /**
     * Color resource id for the bar background; 0 means none was given, and the bar then falls
     * back to opaque white.
     */
    private int backgroundResId = 0;
    private float subTitleTextSize = 16;

    private String leftText;

    TextView titleView;
    ImageView titleIcon;
    View divider;
    private ImageView leftButtonIcon;
    TextView leftButtonText;
    TextView screenInfoText;
    RelativeLayout screenInfoArrowLayout;
    ImageView rightButtonIcon;
    private ImageView shareIcon;
    private ImageView favoriteIcon;
    RoundImageView recommendLogo;
    TextView recommendTitle;
    TextView mainTitleText;
    TextView subTitleText;
    TextView cancelButton;
    private ImageButton firstButton;
    private ImageButton secondButton;
    SearchView searchView;

    private Context context;

    /**
     * Only stored by setSearchStyle and returned by getSearchStyle; switchStyle neither reads nor
     * updates it.
     */
    private CommonStyle searchStyle;
    /**
     * Starts as BUTTONONLY, which matches the right-side group the constructor leaves visible.
     */
    private CommonTitleBarRightButtonStyle rightButtonStyle;
    /**
     * Starts as BACKBUTTON, which matches the left-side group the constructor leaves visible.
     */
    private CommonTitleBarLeftButtonStyle leftButtonStyle;

    private RelativeLayout leftButtonLayout;
    private RelativeLayout leftScreenInfoLayout;
    private RelativeLayout rightButtonLayout;
    private RelativeLayout rightTextButtonLayout;
    private RelativeLayout rightTwoButtonLayout;
    private RelativeLayout rightImageButtonLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout searchLayout;
    private RelativeLayout recommendLayout;
    private RelativeLayout subTitleLayout;
    private RelativeLayout shareButtonLayout;
    private RelativeLayout favoriteButtonLayout;
    private RelativeLayout twoButtonLayout;//左侧两个按钮
    LinearLayout recommendContainer;

    /**
     * Reads attributes, then creates and attaches every child in a fixed order. Children added
     * later draw above earlier ones, so the full-size search and recommend panels cover the
     * buttons whenever they are shown.
     */
    public CommonTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.searchStyle = CommonStyle.STYLE_NORMAL;
        this.rightButtonStyle = CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_BUTTONONLY;
        this.leftButtonStyle = CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_BACKBUTTON;
        // A ViewGroup skips its own drawing by default; clearing the flag lets the bar take the
        // normal view draw pass.
        setWillNotDraw(false);

        // The lookups below use raw positional indices into R.styleable.CommonTitleBar, so they
        // depend on the order in which those attributes are declared.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CommonTitleBar);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        titleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, titleTextSize, dm);
        subTitleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, subTitleTextSize, dm);

        // Each getter returns its default when the attribute is absent; for example, the title
        // color falls back to common_text_dark.
        backgroundColor = mTypedArray.getColor(0, backgroundColor);
        titleTextColor = mTypedArray.getColor(1, getResources().getColor(R.color.common_text_dark));
        rightButtonTextColor = mTypedArray.getColor(2, getResources().getColor(R.color.common_red));

        dividerSize = mTypedArray.getDimensionPixelSize(3, dividerSize);

        backgroundResId = mTypedArray.getResourceId(6, backgroundResId);
        rightIconResId = mTypedArray.getResourceId(7, rightIconResId);
        // Defaults to the back arrow drawable, so the left button always has an icon whose
        // intrinsic size drives the width math below.
        leftIconResId = mTypedArray.getResourceId(8, R.drawable.icon_back_bluck);
        // getString returns null when the attribute is missing, and setText(null) then shows an
        // empty title.
        titleText = mTypedArray.getString(9);
        leftText = mTypedArray.getString(10);

        dividerHeight = mTypedArray.getDimensionPixelSize(12, dividerHeight);

        // The resource is read as a color, not a drawable, so backgroundResId must name a color
        // resource.
        if (backgroundResId != 0) {
            this.setBackgroundColor(getResources().getColor(backgroundResId));
        } else {
            this.setBackgroundColor(0xffffffff);
        }

        // Holds the title text and its icon as one group centred in the bar.
        titleLayout = new RelativeLayout(context);
        LayoutParams titleLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(CENTER_IN_PARENT);
        addView(titleLayout, titleLayoutParams);

        titleView = new TextView(context);
        titleView.setText(titleText);
        titleView.setTextColor(titleTextColor);
        titleView.setSingleLine(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.actionbar_title_size));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The length filter cuts any text passed to setText to 10 characters before the END
        // ellipsis can apply, so a 14-character title shows only its first 10, and
        // getCommonTitleBarTitle returns that cut text.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(10);
        titleView.setFilters(filters);
        // The id must be set before the icon is added, because the icon's RIGHT_OF rule refers to
        // it.
        titleView.setId(R.id.title_bar_title_text);
        LayoutParams titleTextParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTextParam.addRule(ALIGN_PARENT_LEFT);
        titleLayout.addView(titleView, titleTextParam);


        //右侧title图标
        titleIcon = new ImageView(context);
        LayoutParams gameIconParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gameIconParam.addRule(CENTER_IN_PARENT);
        gameIconParam.addRule(RIGHT_OF, R.id.title_bar_title_text);
        // This margin is in raw pixels, not dp.
        gameIconParam.setMargins(5, 0, 0, 0);
        titleLayout.addView(titleIcon, gameIconParam);

        //标题条底部分割线
        divider = new View(context);
        divider.setBackgroundColor(0xFFCCCCCC);
        // Height comes from dividerHeight, so the attribute at index 12 sets the line thickness.
        LayoutParams dividerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        dividerParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(divider, dividerParams);

        // Loaded only to read its intrinsic size for scaling; a separate copy is loaded for
        // display below.
        Drawable backIcon = getResources().getDrawable(leftIconResId);

        leftButtonLayout = new RelativeLayout(context);
        // These four dimensions give mHeight, the inner button height that most icons and groups
        // below are sized from.
        int viewHeight = getResources().getDimensionPixelSize(R.dimen.common_titlebar_height);
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.common_titlebar_paddingtop);
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.common_titlebar_paddingbottom);
        int paddingSides = getResources().getDimensionPixelSize(R.dimen.common_titlebar_paddingsides);


        // In a layout editor every button group and the search, recommend and subtitle views are
        // skipped, so those fields stay null; that is why the style and visibility methods check
        // for null.
        if (!isInEditMode()) {
            // Example: height 144 px, paddings 12 and 12, and 6 dp as 18 px at density 3 give
            // mHeight = 144 - 12 - 12 - 18 = 102.
            int mHeight = viewHeight - paddingTop - paddingBottom - SystemUtils.dipToPx(context, 6);
            LayoutParams backButtonLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            backButtonLayoutParam.addRule(CENTER_VERTICAL);
            backButtonLayoutParam.setMargins(0, 0, 0, 0);
            addView(leftButtonLayout, backButtonLayoutParam);
            leftButtonLayout.setTag("titlebar_left_button");
            leftButtonLayout.setBackgroundResource(R.drawable.selector_dummybutton_borderstyle);
            leftButtonLayout.setPadding(paddingSides, 0, paddingSides, 0);
            int int_w = backIcon.getIntrinsicWidth();
            int int_h = backIcon.getIntrinsicHeight();

            // Scales the icon width to mHeight while keeping its aspect ratio, in integer math: a
            // 48x72 icon with mHeight 102 gives 48*102/72 = 68. An intrinsic height of 0 would
            // throw ArithmeticException.
            int i_width = int_w * mHeight / int_h;

            leftButtonIcon = new ImageView(context);
            LayoutParams iconLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            leftButtonIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconLayoutParam.addRule(CENTER_VERTICAL);
            int color = getResources().getColor(R.color.common_red);
            // A fresh drawable with any color filter cleared is set as the background, so the icon
            // shows untinted; setLeftButtonIcon later sets the image layer on top of it.
            Drawable bgDrawable = getResources().getDrawable(leftIconResId);
            bgDrawable.clearColorFilter();

            // setBackground exists from API 16, and older releases need setBackgroundDrawable; the
            // same check repeats wherever a background drawable is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                leftButtonIcon.setBackground(bgDrawable);
            } else {
                leftButtonIcon.setBackgroundDrawable(bgDrawable);
            }

            leftButtonLayout.addView(leftButtonIcon, iconLayoutParam);

            //顶部左侧按钮：地区信息按钮
            leftScreenInfoLayout = new RelativeLayout(context);

            leftScreenInfoLayout.setBackgroundResource(R.drawable.selector_dummybutton_borderstyle);
            LayoutParams leftScreenInfoLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            leftScreenInfoLayoutParam.addRule(CENTER_VERTICAL);
            leftScreenInfoLayoutParam.setMargins(0, 0, 0, 0);
            // Attached now but hidden at the end of this block; setLeftButtonStyle with
            // SCREENINFORMATION shows it.
            addView(leftScreenInfoLayout, leftScreenInfoLayoutParam);

            leftButtonText = new TextView(context);
            LayoutParams lText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lText.addRule(CENTER_VERTICAL);
            // Both views share one RelativeLayout with no RIGHT_OF rule, so the label is shifted
            // past the icon by the scaled icon width plus 3 dp, e.g. 68 + 9 = 77 px at density 3.
            lText.setMargins(i_width + SystemUtils.dipToPx(context, 3), 0, 0, 0);
            leftButtonLayout.addView(leftButtonText, lText);
            // The left text reuses the right-button text color from attribute index 2.
            leftButtonText.setTextColor(rightButtonTextColor);
            leftButtonText.setText(leftText);
            leftButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.actionbar_button_text_size));

            RelativeLayout screenInfoLayout = new RelativeLayout(context);
            LayoutParams screenInfoParam = new LayoutParams(LayoutParams.WRAP_CONTENT, mHeight);
            screenInfoParam.addRule(CENTER_VERTICAL);
            screenInfoParam.setMargins(paddingSides, 0, 0, 0);
            leftScreenInfoLayout.addView(screenInfoLayout, screenInfoParam);

            screenInfoText = new TextView(context);
            int textColor = getResources().getColor(R.color.common_text_black);
            screenInfoText.setTextColor(textColor);
            screenInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.actionbar_button_text_size));
            screenInfoText.setText(R.string.tmp_screen_information_shanghai);

            // The label is measured with the TextView's own paint so its box can be sized exactly
            // to the text instead of wrapping.
            String screenInfoLabel = context.getString(R.string.tmp_screen_information_shanghai);
            Paint textPaint = screenInfoText.getPaint();
            float textSize = textPaint.measureText(screenInfoLabel);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Full line height from font top to bottom; it also sets the size of the arrow box.
            float textHeight = fm.bottom - fm.top;
            Log.d("CommonTitleBar", "size:" + textSize + "," + textHeight);

            // Float sizes are truncated to int, so a width of 87.6 px becomes 87.
            LayoutParams screenInfoTextParams = new LayoutParams((int) textSize, (int) textHeight);
            screenInfoTextParams.addRule(CENTER_VERTICAL);
            screenInfoLayout.addView(screenInfoText, screenInfoTextParams);


            int arrowSize = (int) textHeight;

            screenInfoArrowLayout = new RelativeLayout(context);
            LayoutParams gameMenuLayoutParam = new LayoutParams(arrowSize, arrowSize);
            gameMenuLayoutParam.addRule(CENTER_VERTICAL);
            // The arrow box is a square with the text height as its side, placed paddingSides plus
            // the text width from the left so it sits just after the label; paddingSides 30 and
            // text width 87 put it 117 px in.
            gameMenuLayoutParam.setMargins((int) (paddingSides + textSize), 0, 0, 0);
            screenInfoLayout.addView(screenInfoArrowLayout, gameMenuLayoutParam);

            ImageView gameMenuIcon = new ImageView(context);
            // The icon is 60% of the box wide and 30% high, so a 50 px box gives a 30x15 icon.
            LayoutParams iconParams = new LayoutParams((int) (arrowSize * 0.6), (int) (arrowSize * 0.6 / 2));
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            Drawable downArrowIcon = getResources().getDrawable(R.drawable.down_arrow);
            // Tinted to the label color so the arrow and text match.
            DrawableUtils.tintDrawable(textColor, downArrowIcon);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                gameMenuIcon.setBackground(downArrowIcon);
            } else {
                gameMenuIcon.setBackgroundDrawable(downArrowIcon);
            }

            screenInfoArrowLayout.addView(gameMenuIcon, iconParams);
            leftScreenInfoLayout.setVisibility(GONE);

            Drawable addDrawable = getResources().getDrawable(R.drawable.ic_add_object);
            int addW = addDrawable.getIntrinsicWidth();
            int addH = addDrawable.getIntrinsicHeight();
            // Same aspect scaling as the back icon, applied to the add icon; addIconWidth also
            // sizes the share and favorite group later.
            int addIconWidth = addW * mHeight / addH;
            rightButtonLayout = new RelativeLayout(context);
            // The touch area is twice the icon width and full height, aligned to the right edge.
            LayoutParams addRightLayoutParam = new LayoutParams(addIconWidth * 2, LayoutParams.MATCH_PARENT);
            addRightLayoutParam.addRule(ALIGN_PARENT_RIGHT);
            rightButtonLayout.setBackgroundResource(R.drawable.selector_dummybutton_borderstyle);
            addView(rightButtonLayout, addRightLayoutParam);
            leftButtonLayout.setTag("titlebar_right_buttononly");

            rightButtonIcon = new ImageView(context);
            LayoutParams rightButtonIconParam = new LayoutParams(addIconWidth, mHeight);
            rightButtonIconParam.addRule(CENTER_IN_PARENT);
            rightButtonLayout.addView(rightButtonIcon, rightButtonIconParam);

            // Tinted with the common_red color read earlier, the same color setRightIcon applies.
            DrawableUtils.tintDrawable(color, addDrawable);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rightButtonIcon.setBackground(addDrawable);
            } else {
                rightButtonIcon.setBackgroundDrawable(addDrawable);
            }
            rightButtonIcon.setScaleType(ImageView.ScaleType.CENTER);

            rightTextButtonLayout = new RelativeLayout(context);
            // Starts at the short-text width of 2.5 times mHeight; setRightTextButtonText widens
            // it to 4.5 times for text longer than 3 characters.
            LayoutParams rTextLayoutParam = new LayoutParams((int) (mHeight * 2.5), LayoutParams.MATCH_PARENT);
            rTextLayoutParam.addRule(ALIGN_PARENT_RIGHT);
            addView(rightTextButtonLayout, rTextLayoutParam);
            // This label is the group's only TextView child, so setRightTextButtonText reaches it
            // by scanning children rather than through a field.
            TextView textLabel = new TextView(context);
            LayoutParams textLabelParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textLabelParams.addRule(CENTER_IN_PARENT);
            textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.actionbar_button_text_size));
            textLabel.setTextColor(rightButtonTextColor);
            rightTextButtonLayout.addView(textLabel, textLabelParams);
            rightTextButtonLayout.setBackgroundResource(R.drawable.selector_dummybutton_borderstyle);
            rightTextButtonLayout.setVisibility(GONE);

            rightTwoButtonLayout = new RelativeLayout(context);
            LayoutParams rTwoButtonLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            rTwoButtonLayoutParam.addRule(ALIGN_PARENT_RIGHT);
            addView(rightTwoButtonLayout, rTwoButtonLayoutParam);
            rightTwoButtonLayout.setBackgroundColor(0xffff0000);

            // Holds a single ImageView that setImageButtonResource and setImageButtonDrawable
            // reach by scanning children; the group sits 10 dp from the right edge.
            rightImageButtonLayout = new RelativeLayout(context);
            LayoutParams rImageButtonLayoutLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            rImageButtonLayoutLayoutParam.addRule(ALIGN_PARENT_RIGHT);
            rImageButtonLayoutLayoutParam.rightMargin = SystemUtils.dipToPx(context, 10);
            rightImageButtonLayout.setVisibility(View.GONE);
            addView(rightImageButtonLayout, rImageButtonLayoutLayoutParam);
            ImageView image = new ImageView(context);
            LayoutParams imageParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rTextLayoutParam.addRule(ALIGN_PARENT_RIGHT);
            rightImageButtonLayout.addView(image, imageParam);

            // Full-size panel added after the buttons, so when switchStyle shows it, it covers
            // them.
            searchLayout = new RelativeLayout(context);
            LayoutParams searchLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(searchLayout, searchLayoutParams);
            searchLayout.setBackgroundColor(getResources().getColor(R.color.uni_line_gray_dark));

            int windth = dm.widthPixels;
            searchView = new SearchView(context);
            searchView.setBackgroundResource(R.drawable.shape_all_corner);
            searchView.setIconifiedByDefault(false);
            // Widths come from the screen width, not the bar width. At 1080 px and density 3 the
            // search box is 864 px wide with a left margin of 48, so it ends at 912.
            LayoutParams searchViewLayoutParam = new LayoutParams((int) (windth * 0.8), LayoutParams.MATCH_PARENT);
            searchViewLayoutParam.setMargins(SystemUtils.dipToPx(context, 16), SystemUtils.dipToPx(context, 4), SystemUtils.dipToPx(context, 8), SystemUtils.dipToPx(context, 4));
            searchLayout.addView(searchView, searchViewLayoutParam);

            cancelButton = new TextView(context);
            // Labelled with the common_back string; getCancelButton exposes it so callers can
            // attach click handling.
            cancelButton.setText(R.string.common_back);
            // Cancel width is 20% of the screen minus 24 dp and its left margin is 80% plus 20 dp:
            // at 1080 px and density 3 that is 216 - 72 = 144 px starting at 864 + 60 = 924 and
            // ending at 1068, 12 px after the search box.
            LayoutParams cancelButtonParams = new LayoutParams((int) (windth * 0.2 - SystemUtils.dipToPx(context, 24)), LayoutParams.MATCH_PARENT);
            cancelButtonParams.setMargins((int) (windth * 0.8) + SystemUtils.dipToPx(context, 20), 0, 0, 0);
            searchLayout.addView(cancelButton, cancelButtonParams);

            cancelButton.setTextColor(getResources().getColor(R.color.common_red));
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.actionbar_button_text_size));
            cancelButton.setBackgroundResource(R.drawable.selector_dummybutton_borderstyle);
            cancelButton.setGravity(Gravity.CENTER);

            searchLayout.setVisibility(GONE);

            //推荐界面:
            recommendLayout = new RelativeLayout(context);
            // Full-size panel with the logo and title side by side, centred as one unit by the
            // wrapping LinearLayout.
            LayoutParams recommendParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(recommendLayout, recommendParam);
            recommendContainer = new LinearLayout(context);
            recommendContainer.setOrientation(LinearLayout.HORIZONTAL);
            recommendContainer.setGravity(Gravity.CENTER_VERTICAL);
            recommendLogo = new RoundImageView(context);
            recommendLogo.setBackgroundResource(R.drawable.recommend_logo);
            recommendTitle = new TextView(context);
            recommendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.actionbar_title_size));
            recommendTitle.setText(R.string.recommend_product_title);
            recommendTitle.setTextColor(0xff000000);
            LinearLayout.LayoutParams logoParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            recommendContainer.addView(recommendLogo, logoParam);
            LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParam.setMargins(SystemUtils.dipToPx(context, 5), 0, 0, 0);
            recommendContainer.addView(recommendTitle, titleParam);

            RelativeLayout.LayoutParams containerParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            containerParam.addRule(CENTER_IN_PARENT);
            recommendLayout.addView(recommendContainer, containerParam);
            recommendLayout.setVisibility(GONE);

            //带主标题、副标题的TitleBar样式
            subTitleLayout = new RelativeLayout(context);
            // Full width, wrapping height and vertically centred; the main title is pinned to its
            // top with a 6 dp margin, and the subtitle sits below it.
            LayoutParams subTitleLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            subTitleLayoutParams.addRule(CENTER_VERTICAL);
            addView(subTitleLayout, subTitleLayoutParams);
            subTitleLayout.setVisibility(GONE);

            mainTitleText = new TextView(context);
            LayoutParams mainTitleTextParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mainTitleTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            mainTitleTextParams.addRule(CENTER_HORIZONTAL);
            mainTitleTextParams.topMargin = SystemUtils.dipToPx(context, 6);
            subTitleLayout.addView(mainTitleText, mainTitleTextParams);
            mainTitleText.setTextColor(getResources().getColor(R.color.uni_black));
            mainTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.actionbar_main_title_size));
            mainTitleText.setGravity(Gravity.CENTER);
            mainTitleText.setSingleLine(true);
            // The subtitle's BELOW rule refers to this id, so it must be set on the main title.
            mainTitleText.setId(R.id.title_bar_sub_title);
            mainTitleText.setEllipsize(TextUtils.TruncateAt.END);

            subTitleText = new TextView(context);
            LayoutParams subTitleTextParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            subTitleTextParams.addRule(CENTER_HORIZONTAL);
            subTitleTextParams.addRule(RelativeLayout.BELOW, R.id.title_bar_sub_title);
            subTitleLayout.addView(subTitleText, subTitleTextParams);
            subTitleText.setTextColor(getResources().getColor(R.color.uni_gray_dark));
            subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.actionbar_sub_title_size));
            subTitleText.setGravity(Gravity.CENTER);
            subTitleText.setSingleLine(true);
            subTitleText.setEllipsize(TextUtils.TruncateAt.END);

            // Right-side share and favorite group, three add-icon widths wide and hidden until
            // setRightButtonStyle selects TWOBUTTON; from here on the rightTwoButtonLayout field
            // refers to this container.
            rightTwoButtonLayout = new RelativeLayout(context);
            LayoutParams rightTwoButtonLayoutParam = new LayoutParams(addIconWidth * 3, LayoutParams.MATCH_PARENT);
            rightTwoButtonLayoutParam.addRule(ALIGN_PARENT_RIGHT);
            addView(rightTwoButtonLayout, rightTwoButtonLayoutParam);

            shareButtonLayout = new RelativeLayout(context);
            LayoutParams shareButtonLayoutParam = new LayoutParams((int) (addIconWidth * 1.5), LayoutParams.MATCH_PARENT);
            rightTwoButtonLayout.addView(shareButtonLayout, shareButtonLayoutParam);
            shareButtonLayout.setBackgroundColor(0xffffffff);
            shareButtonLayout.setBackgroundResource(R.drawable.selector_dummybutton_borderstyle);

            favoriteButtonLayout = new RelativeLayout(context);
            LayoutParams favoriteButtonLayoutParam = new LayoutParams((int) (addIconWidth * 1.5), LayoutParams.MATCH_PARENT);
            // Each half is 1.5 icon widths and the favorite half is pushed right by the same
            // amount, so with addIconWidth 60 share covers 0 to 90 and favorite 90 to 180 of the
            // 180 px container.
            favoriteButtonLayoutParam.setMargins((int) (addIconWidth * 1.5), 0, 0, 0);
            rightTwoButtonLayout.addView(favoriteButtonLayout, favoriteButtonLayoutParam);
            favoriteButtonLayout.setBackgroundColor(0xffffffff);
            favoriteButtonLayout.setBackgroundResource(R.drawable.selector_dummybutton_borderstyle);

            shareIcon = new ImageView(context);
            LayoutParams shareLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            shareIcon.setScaleType(ImageView.ScaleType.CENTER);
            shareLayoutParam.addRule(CENTER_IN_PARENT);
            shareIcon.setBackgroundResource(R.drawable.share_product_sdk_btn);
            shareButtonLayout.addView(shareIcon, shareLayoutParam);

            favoriteIcon = new ImageView(context);
            LayoutParams favoriteLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            favoriteIcon.setScaleType(ImageView.ScaleType.CENTER);
            favoriteLayoutParam.addRule(CENTER_IN_PARENT);
            // Starts with the unfavorited icon; setButtonBackground with index 1 replaces it.
            favoriteIcon.setBackgroundResource(R.drawable.product_uncollect);
            favoriteButtonLayout.addView(favoriteIcon, favoriteLayoutParam);

            rightTwoButtonLayout.setVisibility(GONE);

            // Left-side pair of image buttons, shown for LEFTBUTTONSTYLE_TWOBUTTON; hideButton and
            // showButton toggle each one by index.
            twoButtonLayout = new RelativeLayout(context);
            LayoutParams twoButtonLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            twoButtonLayoutParam.addRule(CENTER_VERTICAL);
            twoButtonLayoutParam.setMargins(0, 0, 0, 0);
            addView(twoButtonLayout, twoButtonLayoutParam);

            firstButton = new ImageButton(context);
            // The id lets the second button be placed RIGHT_OF the first.
            firstButton.setId(R.id.title_bar_first_button);
            secondButton = new ImageButton(context);
            firstButton.setBackgroundResource(R.drawable.selector_dummybutton_borderstyle);
            secondButton.setBackgroundResource(R.drawable.selector_dummybutton_borderstyle);

            Drawable firstImage = getResources().getDrawable(R.drawable.icon_back_bluck);
            Drawable secondImage = getResources().getDrawable(R.drawable.top_btn02);
            firstButton.setImageDrawable(firstImage);
            firstButton.setPadding(SystemUtils.dipToPx(context, 10), 0, SystemUtils.dipToPx(context, 10), 0);
            secondButton.setImageDrawable(secondImage);

            // The first button is viewHeight wide and mHeight tall with 10 dp side padding; the
            // second is an mHeight square placed 5 px to its right.
            LayoutParams firstButtonParam = new LayoutParams(viewHeight, mHeight);
            firstButtonParam.addRule(CENTER_VERTICAL);
            firstButtonParam.setMargins(0, 0, 0, 0);
            twoButtonLayout.addView(firstButton, firstButtonParam);
            LayoutParams secondButtonParam = new LayoutParams(mHeight, mHeight);
            secondButtonParam.addRule(CENTER_VERTICAL);
            secondButtonParam.addRule(RIGHT_OF, R.id.title_bar_first_button);
            secondButtonParam.setMargins(5, 0, 0, 0);
            twoButtonLayout.addView(secondButton, secondButtonParam);

            twoButtonLayout.setVisibility(GONE);

        }
    }

    /**
     * Null in a layout editor, where the search panel is not built.
     */
    public TextView getCancelButton() {
        return cancelButton;
    }

    /**
     * Same edit-mode caveat; the view is set not iconified by default, so its text field shows at
     * once.
     */
    public SearchView getSearchView() {
        return searchView;
    }

    public CommonStyle getSearchStyle() {
        return searchStyle;
    }

    /**
     * Stores the value only; call switchStyle to change what is shown.
     */
    public void setSearchStyle(CommonStyle searchStyle) {
        this.searchStyle = searchStyle;
    }

    /**
     * Shows one of the four centre panels and hides the other three without touching the side
     * buttons, though the full-size search and recommend panels draw over them. It uses the panel
     * fields without null checks, so it needs the views that are built outside edit mode and a
     * non-null style.
     */
    public void switchStyle(CommonStyle style) {
        if (style.equals(CommonStyle.STYLE_NORMAL)) {
            searchLayout.setVisibility(GONE);
            recommendLayout.setVisibility(GONE);
            subTitleLayout.setVisibility(GONE);
            titleLayout.setVisibility(VISIBLE);
        } else if (style.equals(CommonStyle.STYLE_SEARCH)) {
            searchLayout.setVisibility(VISIBLE);
            recommendLayout.setVisibility(GONE);
            subTitleLayout.setVisibility(GONE);
            titleLayout.setVisibility(GONE);
        } else if (style.equals(CommonStyle.STYLE_RECOMMEND)) {
            searchLayout.setVisibility(GONE);
            recommendLayout.setVisibility(VISIBLE);
            subTitleLayout.setVisibility(GONE);
            titleLayout.setVisibility(GONE);
        } else if (style.equals(CommonStyle.STYLE_SUBTITLE)) {
            searchLayout.setVisibility(GONE);
            recommendLayout.setVisibility(GONE);
            subTitleLayout.setVisibility(VISIBLE);
            titleLayout.setVisibility(GONE);
        }
    }

    /**
     * Records the style first, so later calls to hideLeftButton, showLeftButton or getLeftButton
     * act on the group chosen here, then shows that group and hides the other two; a null style
     * matches no branch and only changes the field.
     */
    public void setLeftButtonStyle(CommonTitleBarLeftButtonStyle leftButtonStyle) {
        this.leftButtonStyle = leftButtonStyle;
        if (this.leftButtonStyle == CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_BACKBUTTON) {
            if (leftButtonLayout != null)
                leftButtonLayout.setVisibility(View.VISIBLE);
            if (leftScreenInfoLayout != null)
                leftScreenInfoLayout.setVisibility(View.GONE);
            if (twoButtonLayout != null)
                twoButtonLayout.setVisibility(View.GONE);
        } else if (this.leftButtonStyle == CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_SCREENINFORMATION) {
            if (leftButtonLayout != null)
                leftButtonLayout.setVisibility(View.GONE);
            if (leftScreenInfoLayout != null)
                leftScreenInfoLayout.setVisibility(View.VISIBLE);
            if (twoButtonLayout != null)
                twoButtonLayout.setVisibility(View.GONE);
        } else if (this.leftButtonStyle == CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_TWOBUTTON) {
            if (leftButtonLayout != null)
                leftButtonLayout.setVisibility(View.GONE);
            if (leftScreenInfoLayout != null)
                leftScreenInfoLayout.setVisibility(View.GONE);
            if (twoButtonLayout != null)
                twoButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records the style, then shows exactly one of the four right-side groups and hides the rest;
     * getRightButton and the show and hide methods follow the stored value.
     */
    public void setRightButtonStyle(CommonTitleBarRightButtonStyle rightButtonStyle) {
        this.rightButtonStyle = rightButtonStyle;
        if (this.rightButtonStyle == CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TEXTONLY) {
            if (rightTextButtonLayout != null)
                rightTextButtonLayout.setVisibility(View.VISIBLE);
            if (rightButtonLayout != null)
                rightButtonLayout.setVisibility(View.GONE);
            if (rightTwoButtonLayout != null)
                rightTwoButtonLayout.setVisibility(View.GONE);
            if (rightImageButtonLayout != null)
                rightImageButtonLayout.setVisibility(View.GONE);
        } else if (this.rightButtonStyle == CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_BUTTONONLY) {
            if (rightTextButtonLayout != null)
                rightTextButtonLayout.setVisibility(View.GONE);
            if (rightButtonLayout != null)
                rightButtonLayout.setVisibility(View.VISIBLE);
            if (rightTwoButtonLayout != null)
                rightTwoButtonLayout.setVisibility(View.GONE);
            if (rightImageButtonLayout != null)
                rightImageButtonLayout.setVisibility(View.GONE);
        } else if (this.rightButtonStyle == CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TWOBUTTON) {
            if (rightTextButtonLayout != null)
                rightTextButtonLayout.setVisibility(View.GONE);
            if (rightButtonLayout != null)
                rightButtonLayout.setVisibility(View.GONE);
            if (rightTwoButtonLayout != null)
                rightTwoButtonLayout.setVisibility(View.VISIBLE);
            if (rightImageButtonLayout != null)
                rightImageButtonLayout.setVisibility(View.GONE);
        } else if (this.rightButtonStyle == CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_IMAGEBUTTON) {
            if (rightTextButtonLayout != null)
                rightTextButtonLayout.setVisibility(View.GONE);
            if (rightButtonLayout != null)
                rightButtonLayout.setVisibility(View.GONE);
            if (rightTwoButtonLayout != null)
                rightTwoButtonLayout.setVisibility(View.GONE);
            if (rightImageButtonLayout != null)
                rightImageButtonLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Chains to the two-argument and then the three-argument constructor with no attributes and
     * defStyle 0, so every attribute default applies.
     */
    public CommonTitleBar(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * The form used when inflating from XML; defStyle is 0, so only the given attributes and the
     * defaults apply.
     */
    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Index 0 is the first left button and 1 the second; any other index does nothing. Only the
     * button's own visibility changes, so it stays hidden until showButton, even while the pair is
     * shown.
     */
    public void hideButton(int index) {
        if (index == 0) {
            if (firstButton != null)
                firstButton.setVisibility(View.GONE);
        } else if (index == 1) {
            if (secondButton != null)
                secondButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reverses hideButton for the same indices; the button is seen only if its container,
     * twoButtonLayout, is also visible.
     */
    public void showButton(int index) {
        if (index == 0) {
            if (firstButton != null)
                firstButton.setVisibility(View.VISIBLE);
        } else if (index == 1) {
            if (secondButton != null)
                secondButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Index 0 sets the share icon and index 1 the favorite icon, each tinted opaque white. The
     * check reads the share layout's or favorite icon's own visibility, not that of their
     * container, so it passes even while the group is hidden; any other index or a GONE view
     * leaves everything unchanged.
     */
    public void setButtonBackground(int index, int resId) {
        if (shareButtonLayout != null && index == 0 && shareButtonLayout.getVisibility() != View.GONE) {
            Drawable d = getResources().getDrawable(resId);
            DrawableUtils.tintDrawable(0xffffffff, d);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                shareIcon.setBackground(d);
            } else {
                shareIcon.setBackgroundDrawable(d);
            }
        } else if (favoriteIcon != null && index == 1 && favoriteIcon.getVisibility() != View.GONE) {
            Drawable d = getResources().getDrawable(resId);
            DrawableUtils.tintDrawable(0xffffffff, d);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                favoriteIcon.setBackground(d);
            } else {
                favoriteIcon.setBackgroundDrawable(d);
            }
        }
    }

    /**
     * 设置底线可显示性
     */
    public void setDividerVisibility(int visibility) {
        // Takes View.VISIBLE, INVISIBLE or GONE; the divider is built in every mode, so this also
        // works in a layout editor.
        this.divider.setVisibility(visibility);
    }

    /**
     * resId must name a color resource; it replaces the background chosen in the constructor.
     */
    public void setBackgroundColorRes(int resId) {
        this.setBackgroundColor(getResources().getColor(resId));
    }

    public void setBackgroundAlpha(int a) {
        // Keeps white in the low bytes and puts a in the top byte, so a = 128 gives 0x80FFFFFF.
        // Values outside 0 to 255 wrap: 256 gives alpha 0 and -1 gives opaque white.
        int color = 0xffffff | (a << 24);
        this.setBackgroundColor(color);
    }

    /**
     * Sets the image layer while the drawable set as background in the constructor stays beneath
     * it; leftButtonIcon exists only outside edit mode.
     */
    public void setLeftButtonIcon(int resId) {
        Drawable d = getResources().getDrawable(resId);
        leftButtonIcon.setImageDrawable(d);
    }

    /**
     * Tints the drawable with the given color before setting it as the image, the same layer
     * setLeftButtonIcon uses.
     */
    public void setLeftButtonIconTinted(int color, int resId) {
        Drawable d = getResources().getDrawable(resId);
        DrawableUtils.tintDrawable(color, d);
        leftButtonIcon.setImageDrawable(d);
    }

    /**
     * Affects the label next to the back icon, not the screen information text.
     */
    public void setLeftTextColor(int color) {
        leftButtonText.setTextColor(color);
    }

    /**
     * Changes only the plain title; the recommend and subtitle texts keep their own colors.
     */
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Returns the share layout for index 0 or the favorite layout for 1 so callers can attach
     * handlers, and null for other indices or a GONE layout; the parent group may itself be
     * hidden.
     */
    public RelativeLayout getButtonLayout(int index) {
        if (shareButtonLayout != null && index == 0 && shareButtonLayout.getVisibility() != View.GONE)
            return shareButtonLayout;
        else if (favoriteButtonLayout != null && index == 1 && favoriteButtonLayout.getVisibility() != View.GONE)
            return favoriteButtonLayout;
        return null;
    }

    /**
     * Applies the resource to every ImageView child of the image-button group, and the constructor
     * adds exactly one.
     */
    public void setImageButtonResource(int resId) {
        if (rightImageButtonLayout != null) {
            int count = rightImageButtonLayout.getChildCount();
            for (int index = 0; index < count; index++) {
                View view = rightImageButtonLayout.getChildAt(index);
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(resId);
                }
            }
        }
    }

    /**
     * Same child scan as setImageButtonResource, but taking a drawable; the one drawable goes to
     * each ImageView child.
     */
    public void setImageButtonDrawable(Drawable drawable) {
        if (rightImageButtonLayout != null) {
            int count = rightImageButtonLayout.getChildCount();
            for (int index = 0; index < count; index++) {
                View view = rightImageButtonLayout.getChildAt(index);
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(drawable);
                }
            }
        }
    }


    /**
     * Replaces the add icon: the new drawable is tinted common_red and set as the image, and the
     * background that held the add icon is cleared so the two do not stack. Does nothing in edit
     * mode.
     */
    public void setRightIcon(int resId) {
        if (rightButtonIcon != null) {
            Drawable d = getResources().getDrawable(resId);

            DrawableUtils.tintDrawable(getResources().getColor(R.color.common_red), d);
            rightButtonIcon.setImageDrawable(d);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                rightButtonIcon.setBackground(null);
            } else {
                rightButtonIcon.setBackgroundDrawable(null);
            }
        }
    }


    /**
     * Resizes the text group by text length, then sets the text on every TextView child. With h =
     * 102, Save (4 characters) gives a width of 459 and OK gives 255; a null text throws on
     * length().
     */
    public void setRightTextButtonText(String text) {
        if (rightTextButtonLayout != null) {
            int count = rightTextButtonLayout.getChildCount();
            // Recomputes, from the same dimensions, the inner height the constructor calls
            // mHeight.
            int h = getResources().getDimensionPixelSize(R.dimen.common_titlebar_height)
                    - getResources().getDimensionPixelSize(R.dimen.common_titlebar_paddingtop)
                    - getResources().getDimensionPixelSize(R.dimen.common_titlebar_paddingbottom)
                    - SystemUtils.dipToPx(getContext(), 6);

            // Relies on the RelativeLayout params set in the constructor; setting them again
            // requests a new layout.
            LayoutParams lp = (LayoutParams) rightTextButtonLayout.getLayoutParams();
            if (text.length() > 3) {
                lp.width = (int) (h * 4.5);
            } else {
                lp.width = (int) (h * 2.5);
            }
            rightTextButtonLayout.setLayoutParams(lp);
            rightTextButtonLayout.forceLayout();

            for (int index = 0; index < count; index++) {
                View view = rightTextButtonLayout.getChildAt(index);
                if (view instanceof TextView) {
                    ((TextView) view).setText(text);
                }
            }
        }
    }

    /**
     * Returns the group for the stored style rather than whichever is visible; null in edit mode.
     */
    public View getRightButton() {
        View button = null;
        if (rightButtonStyle == CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_BUTTONONLY) {
            if (rightButtonLayout != null)
                button = rightButtonLayout;
        } else if (rightButtonStyle == CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TEXTONLY) {
            if (rightTextButtonLayout != null)
                button = rightTextButtonLayout;
        } else if (rightButtonStyle == CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TWOBUTTON) {
            if (rightTwoButtonLayout != null)
                button = rightTwoButtonLayout;
        } else if (rightButtonStyle == CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_IMAGEBUTTON) {
            if (rightImageButtonLayout != null)
                button = rightImageButtonLayout;
        }
        return button;
    }

    /**
     * In BUTTONONLY mode only a VISIBLE group is changed, so an INVISIBLE one stays INVISIBLE; the
     * other styles set GONE unconditionally.
     */
    public void hideRightButton() {
        if (rightButtonStyle == CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_BUTTONONLY) {
            if (rightButtonLayout != null && rightButtonLayout.getVisibility() == VISIBLE)
                rightButtonLayout.setVisibility(View.GONE);
        } else if (rightButtonStyle == CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TEXTONLY) {
            if (rightTextButtonLayout != null)
                rightTextButtonLayout.setVisibility(View.GONE);
        } else if (rightButtonStyle == CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TWOBUTTON) {
            if (rightTwoButtonLayout != null)
                rightTwoButtonLayout.setVisibility(View.GONE);
        } else if (rightButtonStyle == CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_IMAGEBUTTON) {
            if (rightImageButtonLayout != null)
                rightImageButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The final branch covers TWOBUTTON and also a null style.
     */
    public void hideLeftButton() {
        if (leftButtonStyle == CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_BACKBUTTON) {
            if (leftButtonLayout != null) {
                Log.d("titlebartest", "hideLeftButton 1");
                leftButtonLayout.setVisibility(View.GONE);
            }
        } else if (leftButtonStyle == CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_SCREENINFORMATION) {
            if (leftScreenInfoLayout != null) {
                Log.d("titlebartest", "hideLeftButton 2");
                leftScreenInfoLayout.setVisibility(View.GONE);
            }
        } else {
            if (twoButtonLayout != null) {
                Log.d("titlebartest", "hideLeftButton 3");
                twoButtonLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirrors hideLeftButton for the stored style, making its group VISIBLE without hiding the
     * others.
     */
    public void showLeftButton() {
        if (leftButtonStyle == CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_BACKBUTTON) {
            if (leftButtonLayout != null) {
                Log.d("titlebartest", "showLeftButton 1");
                leftButtonLayout.setVisibility(View.VISIBLE);
            }
        } else if (leftButtonStyle == CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_SCREENINFORMATION) {
            if (leftScreenInfoLayout != null) {
                Log.d("titlebartest", "showLeftButton 2");
                leftScreenInfoLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (twoButtonLayout != null) {
                Log.d("titlebartest", "hideLeftButton 3");
                twoButtonLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the group for the stored style; unlike setRightButtonStyle, it leaves the other groups
     * as they are.
     */
    public void showRightButton() {
        if (rightButtonStyle == CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_BUTTONONLY) {
            if (rightButtonLayout != null)
                rightButtonLayout.setVisibility(View.VISIBLE);
        } else if (rightButtonStyle == CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TEXTONLY) {
            if (rightTextButtonLayout != null)
                rightTextButtonLayout.setVisibility(View.VISIBLE);
        } else if (rightButtonStyle == CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_TWOBUTTON) {
            if (rightTwoButtonLayout != null)
                rightTwoButtonLayout.setVisibility(View.VISIBLE);
        } else if (rightButtonStyle == CommonTitleBarRightButtonStyle.RIGHTBUTTONSTYLE_IMAGEBUTTON) {
            if (rightImageButtonLayout != null)
                rightImageButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The 10-character length filter applies to resource text too.
     */
    public void setTitleTextRes(int resId) {
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The icon sits 5 px to the right of the title text inside the centred title group.
     */
    public void setTitleIcon(int resId) {
        if (titleIcon != null) {
            titleIcon.setImageResource(resId);
        }
    }

    /**
     * Fills the two-line panel, which shows only after switchStyle with STYLE_SUBTITLE; the null
     * checks cover edit mode.
     */
    public void setSubTitles(String mainTitle, String subTitle) {
        if (mainTitleText != null)
            mainTitleText.setText(mainTitle);
        if (subTitleText != null)
            subTitleText.setText(subTitle);
    }

    /**
     * Returns the text as stored after the length filter, or an empty string if titleView were
     * null; the constructor always creates titleView.
     */
    public String getCommonTitleBarTitle() {
        String result = "";
        if (titleView != null)
            result = titleView.getText().toString();
        return result;
    }

    /**
     * Exposes the centred title group so callers can toggle or restyle it directly.
     */
    public View getTitleLayout() {
        return titleLayout;
    }

    /**
     * 获取当前左侧按钮样式对应的按钮：返回按钮、screen information按钮或双按钮布局。
     */
    public View getLeftButton() {
        // Stays null when the style is null or the chosen group was not built.
        View v = null;
        if (leftButtonStyle == CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_BACKBUTTON) {
            if (leftButtonLayout != null)
                v = leftButtonLayout;
        } else if (leftButtonStyle == CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_SCREENINFORMATION) {
            if (leftScreenInfoLayout != null)
                v = leftScreenInfoLayout;
        } else if (leftButtonStyle == CommonTitleBarLeftButtonStyle.LEFTBUTTONSTYLE_TWOBUTTON) {
            if (twoButtonLayout != null)
                v = twoButtonLayout;
        }
        return v;
    }

}
