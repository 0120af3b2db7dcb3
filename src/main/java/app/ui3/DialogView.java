/*
 * Builds an Android dialog layout in code: a vertical LinearLayout with a rounded white background
 * holding a title, a content text, and a row of buttons chosen by ButtonType. Both constructors
 * set the orientation and button type and then call initViews, which adds the children from top to
 * bottom. Callers fill in text and click handling through the getters. Text sizes are given in
 * pixels converted from dp by dpToPx.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Android弹出框布局
 */
public class DialogView extends LinearLayout {

    /**
     * Created by addTitle during construction.
     */
    private TextView titleView;

    private TextView contentView;

    /**
     * Only created for TYPE_TWO_BUTTON; null for the other types.
     */
    private TextView leftButton;

    /**
     * Created for TYPE_ONE_BUTTON and TYPE_TWO_BUTTON; null for TYPE_NO_BUTTON.
     */
    private TextView rightButton;

    //圆角半径size
    private int cornerRadius = 20;

    //按钮样式
    private ButtonType buttonType;

    /**
     * Kept so that child views and dpToPx can use it; it is assigned before initViews runs.
     */
    private Context context;

    public enum ButtonType {
        TYPE_NO_BUTTON, TYPE_ONE_BUTTON, TYPE_TWO_BUTTON
    }

    /**
     * Defaults to two buttons.
     */
    public DialogView(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        this.buttonType = ButtonType.TYPE_TWO_BUTTON;
        initViews();
    }

    /**
     * buttonType must be assigned before initViews, because addButtonRow reads it.
     */
    public DialogView(Context context, ButtonType buttonType) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        this.buttonType = buttonType;
        initViews();
    }

    /**
     * Uses the same radius, in raw pixels rather than dp, for the x and y radius of all four
     * corners, with no inner cutout.
     */
    private void initBackground() {
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(new float[]{
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius
        }, null, null));
        drawable.getPaint().setColor(Color.WHITE);
        setBackgroundDrawable(drawable);
    }

    private void addLeftButton(LinearLayout buttonContainer){
        TextView left = new TextView(context);
        left.setGravity(Gravity.CENTER);
        // The size is converted from dp and passed as pixels, so it scales with screen density
        // without a second scaling for the font size.
        left.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(16));
        left.setTextColor(Color.parseColor("#5C81FF"));
        // Each button is 140 by 40 dp; the left button gets a 16 dp left margin as well.
        LinearLayout.LayoutParams leftParams = new LayoutParams((int) dpToPx(140), (int) dpToPx(40));
        leftParams.leftMargin = (int) dpToPx(16);
        leftParams.gravity = Gravity.CENTER_HORIZONTAL;
        left.setBackgroundDrawable(getLeftButtonBgDrawable());
        buttonContainer.addView(left, leftParams);
        this.leftButton = left;
    }

    /**
     * leftMargin adds a 16 dp gap before the button; the only caller in this class always passes
     * true.
     */
    private void addRightButton(LinearLayout buttonContainer, boolean leftMargin){
        TextView right = new TextView(context);
        right.setGravity(Gravity.CENTER);
        right.setTextColor(Color.WHITE);
        right.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(16));
        LinearLayout.LayoutParams rigthParams = new LayoutParams((int) dpToPx(140), (int) dpToPx(40));
        if(leftMargin)
            rigthParams.leftMargin = (int) dpToPx(16);
        rigthParams.gravity = Gravity.CENTER_HORIZONTAL;
        right.setBackgroundDrawable(getRightButtonBgDrawable());
        buttonContainer.addView(right, rigthParams);
        this.rightButton = right;
    }
    /**
     * For TYPE_NO_BUTTON an empty row is still added, so its 20 dp bottom margin still takes up
     * space.
     */
    private void addButtonRow() {
        LinearLayout buttonContainer = new LinearLayout(context);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonContainer.setGravity(Gravity.CENTER_VERTICAL);

        LayoutParams lps = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.bottomMargin = (int) dpToPx(20);

        if(this.buttonType == DialogView.ButtonType.TYPE_TWO_BUTTON){
            addLeftButton(buttonContainer);
            addRightButtonWithMargin(buttonContainer);
        }else if (this.buttonType == DialogView.ButtonType.TYPE_ONE_BUTTON){
            addRightButtonWithMargin(buttonContainer);
            // A single button is centered in the row instead of being aligned to the start.
            buttonContainer.setGravity(Gravity.CENTER);
        }
        addView(buttonContainer, lps);
    }

    /**
     * 添加带左边距的右边按钮
     */
    private void addRightButtonWithMargin(LinearLayout buttonContainer) {
        addRightButton(buttonContainer, true);
    }

    private GradientDrawable getDefaultButtonBgDrawable() {
        GradientDrawable bg = new GradientDrawable();
        // A fixed 20 px radius, the same value as the dialog background, not converted from dp.
        bg.setCornerRadius(20f);
        bg.setShape(GradientDrawable.RECTANGLE);
        return bg;
    }

    private Drawable getLeftButtonBgDrawable() {
        GradientDrawable leftBg = getDefaultButtonBgDrawable();
        // The left button is drawn as a 1 dp outline in the accent color, while the right button
        // is filled with that color.
        leftBg.setStroke((int) dpToPx(1), Color.parseColor("#5C81FF"));
        return leftBg;
    }

    private Drawable getRightButtonBgDrawable() {
        GradientDrawable rightBg = getDefaultButtonBgDrawable();
        rightBg.setColor(Color.parseColor("#5C81FF"));
        return rightBg;
    }

    private void addTitle() {
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(16));
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LayoutParams titleLP = generateDefaultLayoutParams();
        titleLP.width = LayoutParams.WRAP_CONTENT;
        titleLP.gravity = Gravity.CENTER_HORIZONTAL;
        titleLP.topMargin = (int) dpToPx(20);
        addView(title, titleLP);
        this.titleView = title;
    }

    /**
     * The call order sets the vertical order of the children: title, then content, then buttons.
     */
    private void initViews() {
        initBackground();
        addTitle();
        addContent();
        addButtonRow();
    }

    /**
     * For example, on a screen with density 2.0, 16 dp becomes 32.0 px.
     */
    public float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Calling this again adds another TextView below the existing children and points contentView
     * at the new one.
     */
    public void addContent() {
        TextView content = new TextView(context);
        content.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(14));
        content.setTextColor(Color.BLACK);
        LayoutParams contentLP = generateDefaultLayoutParams();
        contentLP.width = LayoutParams.WRAP_CONTENT;
        contentLP.gravity = Gravity.CENTER_HORIZONTAL;
        contentLP.topMargin = (int) dpToPx(12);
        contentLP.bottomMargin = (int) dpToPx(19);
        contentLP.leftMargin = (int) dpToPx(12);
        contentLP.rightMargin = (int) dpToPx(12);
        addView(content, contentLP);
        this.contentView = content;
    }

    public TextView getContentView() {
        return contentView;
    }

    /**
     * Gives a 324 dp wide, centered layout for the caller to use when placing this view in a
     * parent; this class does not apply it itself.
     */
    public LayoutParams getDefaultLayoutParams(){
        LayoutParams ps = new LayoutParams((int) dpToPx(324), LayoutParams.WRAP_CONTENT);
        ps.gravity = Gravity.CENTER;
        return ps;
    }

    public TextView getLeftButton() {
        return leftButton;
    }

    public TextView getRightButton() {
        return rightButton;
    }

    public TextView getTitleTextView(){
        return titleView;
    }
}
