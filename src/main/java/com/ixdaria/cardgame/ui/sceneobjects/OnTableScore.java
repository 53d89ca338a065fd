/*
 * Draws a player's score panel on the table. It fills an inflated Android layout with the name,
 * scores, suit icon, team background and avatar, turns that view into a bitmap and loads it as
 * this quad's front texture. Each setter marks the panel dirty only when its value changes, and
 * setDirty asks the scene to render again; render then calls generateTexture, which clears the
 * flag and posts the view work to the main thread. The first run creates the texture and later
 * runs update it in place, while the red and blue backgrounds are static and shared by all panels.
 */
package com.ixdaria.cardgame.ui.sceneobjects;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.util.BitmapUtils;
import com.ixdaria.android.view.ViewUtils;
import com.ixdaria.cardgame.RelativePlayerPosition;
import com.ixdaria.cardgame.Suit;
import com.ixdaria.cardgame.ui.R;
import com.ixdaria.cardgame.ui.view.SuitSpan;
import com.ixdaria.dependencies.DependencyInjector;
import com.ixdaria.mobilestorm.scenegraph.MatrixStack;
import com.ixdaria.mobilestorm.sceneobjects.TexturedQuad;
import com.ixdaria.mobilestorm.util.Texture;
import com.ixdaria.mobilestorm.util.TextureLoader;
import com.galroren.util.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the score that is displayed on the table.
 * It includes the player's name, their score counter, and their
 * profile picture.
 */
public class OnTableScore extends TexturedQuad {

    /**
     * Fixed size of the backing view in dp; initializeBackingView converts both to pixels and
     * measures the layout at exactly that size.
     */
    public static final int BackingViewWidthDp = 384;
    public static final int BackingViewHeightDp = 175;
    public static final int DefaultPlayerNameColor = Color.argb(255, 4, 51, 12);

    private static final Logger logger = LoggerFactory.getLogger("OnTableScore");

    /**
     * Colorized backgrounds cached across all instances, each built on first use from whichever
     * small or large base graphic applied at that time.
     */
    private static Drawable RedTeamScoreBackground = null;
    private static Drawable BlueTeamScoreBackground = null;

    public enum ScoreBackgroundColor {
        Red,
        Blue
    }

    private String playerName;
    private int playerNameColor;
    private String score;
    private String leftScore;
    private String rightScore;
    private Suit rightSuit;
    private int rightSuitColor;
    private View backingView;
    /**
     * True while the drawn texture may not match the fields; it is cleared when generateTexture
     * posts its work, not when the texture is ready.
     */
    private boolean dirty;
    private ScoreBackgroundColor color;
    private int profileImageResource;
    private RelativePlayerPosition position;
    private Drawable profileImage;
    private TextureLoader textureLoader;
    private Context context;
    private Typeface rightScoreTypeface;
    private AssetManager assetManager;

    public OnTableScore(RelativePlayerPosition position) {

        this.position = position;
        
        // All three injections are requested before initialize, which needs assetManager for the
        // typeface and starts generateTexture, whose posted work uses context and textureLoader.
        DependencyInjector.requestInjection(this, TextureLoader.class);
        DependencyInjector.requestInjection(this, "AndroidContext", "context");
        DependencyInjector.requestInjection(this, AssetManager.class);

        this.initialize();
    }

    @Override
    public void reloadOpenGLAssets() {
        super.reloadOpenGLAssets();


        // Dirty is forced so generateTexture does not return early and the panel texture is built
        // again after the base class reloads its assets.
        this.dirty = true;
        this.generateTexture();

    }
    private void initialize() {

        // Set directly rather than through setDirty, which would also call
        // scene.setNeedsToBeRendered.
        this.dirty = true;

        // The text fields start as empty strings so the setters can compare new values against
        // them with equals.
        this.playerName = "";
        this.playerNameColor = OnTableScore.DefaultPlayerNameColor;
        this.score = "";
        this.leftScore = "";
        this.rightScore = "";
        this.color = ScoreBackgroundColor.Blue;
        this.profileImageResource = R.drawable.ai;
        this.profileImage = null;

        // This typeface is applied to the right score only when it shows text rather than a suit
        // icon.
        this.rightScoreTypeface = Typeface.createFromAsset(this.assetManager, "libCardGameUI/fonts/LiberationSans-Regular.ttf");

        this.generateTexture();
    }

    /**
     * Inflates the legacy layout when the style version resource is 0 and the current one
     * otherwise, and adds text shadows. It sets the score text width to 90 dp with the small score
     * area (98 - 8) or to 105 dp without it (113 - 8).
     */
    private View initializeBackingView() {

        float widthPx = AndroidUtils.convertDpToPixel(BackingViewWidthDp);
        float heightPx = AndroidUtils.convertDpToPixel(BackingViewHeightDp);

        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (AndroidUtils.intResource(R.integer.on_table_score_style_version) == 0) {
            view = inflater.inflate(R.layout.on_table_score_legacy, null);
        }
        else {
            view = inflater.inflate(R.layout.on_table_score, null);
        }
        
        ((TextView)view.findViewById(R.id.name_text_view)).setShadowLayer(1, 0, AndroidUtils.convertDpToPixel(1), Color.BLACK);

        boolean smallScoreTextArea = AndroidUtils.boolResource(R.bool.small_score_text_area);
        TextView scoreTextView = view.findViewById(R.id.score_text_view);
        scoreTextView.setShadowLayer(AndroidUtils.convertDpToPixel(2), 0, AndroidUtils.convertDpToPixel(4), Color.BLACK);
        ((TextView)view.findViewById(R.id.left_score_text_view)).setShadowLayer(AndroidUtils.convertDpToPixel(2), 0, AndroidUtils.convertDpToPixel(4), Color.BLACK);
        scoreTextView.getLayoutParams().width = (int)AndroidUtils.convertDpToPixel(-8 + (smallScoreTextArea ? 98 : 113));

        // Both measure specs are EXACTLY, so the view takes the fixed 384 x 175 dp size whatever
        // its layout asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.round(widthPx), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.round(heightPx), View.MeasureSpec.EXACTLY));

        return view;
    }

    private View getBackingView() {

        // Created lazily on first use and then reused, so every texture update refills the same
        // view.
        if (this.backingView == null) {
            this.backingView = this.initializeBackingView();
        }

        return this.backingView;
    }

    /**
     * Generates a texture for this item
     */
    public void generateTexture() {

        // With no change since the last post there is nothing to redraw, so no work is posted.
        if (!this.dirty) return;

        // Cleared before posting so renders that happen while the work is still queued do not post
        // it again; a setter that changes a value afterwards sets it back to true.
        this.dirty = false;

        // Inflating, filling and drawing the view run on the main looper. The runnable reads the
        // fields when it runs, so values set after posting but before it runs are included.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                View view = getBackingView();
                TextView scoreTextView = view.findViewById(R.id.score_text_view);
                scoreTextView.setText(score);

                TextView leftScoreTextView = view.findViewById(R.id.left_score_text_view);
                leftScoreTextView.setText(leftScore);

                TextView rightScoreTextView = view.findViewById(R.id.right_score_text_view);
                ImageView rightScoreImageView = view.findViewById(R.id.right_score_image_view);
                // A suit other than None is shown as a 50 dp suit drawable in rightSuitColor, and
                // the right score text is emptied; otherwise the image is cleared and the
                // rightScore string is shown.
                if (rightSuit != null && rightSuit != Suit.None) {
                    rightScoreImageView.setImageDrawable(SuitSpan.createSuitDrawable(view.getContext(), rightSuit, (int)AndroidUtils.convertDpToPixel(50), rightSuitColor));
                    rightScoreTextView.setText("");
                }
                else {
                    rightScoreImageView.setImageDrawable(null);
                    rightScoreTextView.setText(rightScore);
                    rightScoreTextView.setTypeface(rightScoreTypeface);
                }

                TextView nameTextView = view.findViewById(R.id.name_text_view);
                nameTextView.setText(playerName);
                nameTextView.setTextColor(playerNameColor);

                // Style version 0 uses separate background resources per color; other versions
                // tint one white base graphic with the team color resource.
                if (AndroidUtils.intResource(R.integer.on_table_score_style_version) == 0) {
                    View scoreBackgroundContainer = view.findViewById(R.id.on_table_score_background_container);
                    if (color == ScoreBackgroundColor.Red) {
                        scoreBackgroundContainer.setBackgroundResource(R.drawable.score_background_red);
                    } else if (color == ScoreBackgroundColor.Blue) {
                        scoreBackgroundContainer.setBackgroundResource(R.drawable.score_background_blue);
                    } else {
                        scoreBackgroundContainer.setBackgroundResource(R.drawable.score_background);
                    }
                }
                else {
                    View scoreBackgroundGraphic = view.findViewById(R.id.on_table_score_container);

                    // Load base score background graphic.  Modulate for appropriate color
                    int resource;
                    boolean smallScoreTextArea = AndroidUtils.boolResource(R.bool.small_score_text_area);
                    if (smallScoreTextArea) {
                        resource = R.drawable.on_table_score_white_small;
                    }
                    else {
                        resource = R.drawable.on_table_score_white;
                    }
                    if (color == ScoreBackgroundColor.Red) {
                        // Built only once per process; every later Red panel reuses the same
                        // drawable.
                        if (RedTeamScoreBackground == null) {
                            RedTeamScoreBackground = BitmapUtils.getColorizedDrawable(AndroidUtils.getApplicationContext(), resource, AndroidUtils.colorResource(R.color.red_team_color));
                        }
                        scoreBackgroundGraphic.setBackground(RedTeamScoreBackground);
                    }
                    else if (color == ScoreBackgroundColor.Blue) {
                        if (BlueTeamScoreBackground == null) {
                            BlueTeamScoreBackground = BitmapUtils.getColorizedDrawable(AndroidUtils.getApplicationContext(), resource, AndroidUtils.colorResource(R.color.blue_team_color));
                        }
                        scoreBackgroundGraphic.setBackground(BlueTeamScoreBackground);
                    }
                    else {
                        scoreBackgroundGraphic.setBackground(BitmapUtils.getColorizedDrawable(context, resource, Color.argb(255, 255, 255, 255)));
                    }
                }
                
                ImageView imageView = view.findViewById(R.id.avatar_image_view);

                // A drawable set through setProfileImage takes precedence over the resource id;
                // the two setters clear each other, so only one is in effect.
                if (profileImage != null) {
                    imageView.setImageDrawable(profileImage);
                }
                else {
                    imageView.setImageResource(profileImageResource);
                }

                Bitmap bitmap = ViewUtils.bitmapFromView(view);

                // The first run creates a texture named after the position; later runs keep
                // frontTexture and replace its pixels with the new bitmap.
                if (frontTexture == null) {

                    logger.debug("Generating OnTableScore Texture for {} ({})", position, playerName);
                    setFrontTexture(textureLoader.loadTextureFromBitmap(bitmap, "onTableScore-" + position,

                            new Function<Texture>() {
                                @Override
                                public void run(Texture argument) {
                                    // Once the texture is loaded, the scene is asked to render
                                    // again so the new panel shows.
                                    scene.setNeedsToBeRendered(true);
                                }
                            }));
                }
                else {
                    logger.debug("Updating OnTableScore Texture for {} ({})", position, playerName);
                    textureLoader.updateTextureWithBitmap(frontTexture, bitmap, new Function<Texture>() {
                        @Override
                        public void run(Texture argument) {
                            scene.setNeedsToBeRendered(true);
                        }
                    });
                }
            }
        });

    }

    @Override
    public void render(MatrixStack matrixStack) {

        // Because generation is posted to another thread, this frame draws the current
        // frontTexture; the new one appears on a later render requested by the load callback.
        if (this.dirty) {
            this.generateTexture();
        }

        super.render(matrixStack);
    }

    public void setColor(ScoreBackgroundColor color) {
        // Marks dirty only when the color changes; the value is stored either way.
        if (this.color != color) {
            this.setDirty(true);
        }

        this.color = color;
    }

    public void setPlayerName(String playerName) {

        // Comparing with equals means setting the same name again does not trigger a new texture.
        if (!this.playerName.equals(playerName)) {
            this.setDirty(true);
        }

        this.playerName = playerName;
    }

    public void setPlayerNameColor(int playerNameColor) {

        if (this.playerNameColor != playerNameColor) {
            this.setDirty(true);
        }

        this.playerNameColor = playerNameColor;
    }

    public void setScore(String score) {

        if (!this.score.equals(score)) {
            this.setDirty(true);
        }

        this.score = score;
    }

    public void setLeftScore(String leftScore) {
        if (!this.leftScore.equals(leftScore)) {
            this.setDirty(true);
        }

        this.leftScore = leftScore;
    }

    public void setRightScore(String rightScore) {
        if (!this.rightScore.equals(rightScore)) {
            this.setDirty(true);
        }

        this.rightScore = rightScore;
    }

    public void setRightSuit(Suit rightSuit) {
        if (this.rightSuit != rightSuit) {
            this.setDirty(true);
        }

        this.rightSuit = rightSuit;
    }

    public void setRightSuitColor(int rightSuitColor) {
        if (this.rightSuitColor != rightSuitColor) {
            this.setDirty(true);
        }

        this.rightSuitColor = rightSuitColor;
    }

    public void setProfileImageResource(int resource) {
        // Also marks dirty when a drawable is in use, because switching from a drawable back to a
        // resource changes the avatar even if the resource id is unchanged.
        if (this.profileImageResource != resource || this.profileImage != null) {
            this.setDirty(true);
        }

        this.profileImageResource = resource;
        this.profileImage = null;
    }

    public void setProfileImage(Drawable drawable) {
        // Always marks dirty, since a new drawable is not compared with the current one.
        this.setDirty(true);
        this.profileImage = drawable;
        this.profileImageResource = 0;
    }

    /**
     * Setting true also asks the scene to render, which leads render to call generateTexture;
     * setting false makes render skip regeneration.
     */
    public void setDirty(boolean dirty) {
        
        this.dirty = dirty;

        if (dirty) {
            this.scene.setNeedsToBeRendered(true);
        }
    }

    public void setTextureLoader(TextureLoader textureLoader) {
        this.textureLoader = textureLoader;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAssetManager(AssetManager assetManager) {
        this.assetManager = assetManager;
    }
}
