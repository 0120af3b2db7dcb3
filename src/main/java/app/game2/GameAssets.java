/*
 * Central asset store for the game, built on libGDX's AssetManager. The constructor queues the
 * save profile, a test texture and four texture atlases, and builds the title font, sprite batch,
 * Spine renderer and skin. init() must run after those queued assets have finished loading,
 * because it merges the atlases into the skin and builds the fonts that depend on skin regions.
 * After that, getters hand out shared fonts, label styles and textures, and three solid-color
 * textures are created on first request. loadTexture and loadAtlas load single files synchronously
 * on demand, and dispose releases both the manager's assets and everything created directly here.
 */
package app.game2;

import app.battle.GameUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;
import app.data.WaveTable;
import game.assets.ConfigLoader;
import game.assets.GameDataLoader;
import app.core.ServiceLocator;
import com.esotericsoftware.spine.SkeletonRenderer;
import app.bounds.UiUtils;

public class GameAssets extends AssetManager {
  /**
   * Public and static, so the constructor's reassignment replaces this default for every reader;
   * init reads it again, so the generated and dialog fonts use the file chosen from the text entry
   * sys_font_file.
   */
  public static String fontPath = "font/sysfont_zh.ttf";
  /**
   * Set at the end of init, so later calls return without creating duplicate fonts and textures.
   */
  private boolean initialized;
  private BitmapFont generatedFont;
  /**
   * Kept open after init because the generated font is incremental and renders missing glyphs
   * through it, so it can only be disposed at the end of dispose.
   */
  private FreeTypeFontGenerator fontGenerator;
  private BitmapFont sysFont;
  private BitmapFont sysSmallFont;
  private BitmapFont mainFont;
  private BitmapFont goldenFont;
  private BitmapFont bigNumberFont;
  private BitmapFont smallDialogFont;
  private BitmapFont dialogFont;
  /**
   * The gray, white and black textures stay null until their getters are first called;
   * blankTexture is made in init.
   */
  private Texture grayTexture;
  private Texture whiteTexture;
  private Texture blackTexture;
  private Texture blankTexture;
  private Skin skin;
  public SpriteBatch batch;
  /**
   * Stays null in debug mode or when opening the music file throws, so callers of getBgMusic must
   * handle null.
   */
  private Music bgMusic;
  /**
   * Spine skeleton renderer created in the constructor; init turns off its premultiplied-alpha
   * mode.
   */
  public SkeletonRenderer batchQueue;
  private Label.LabelStyle labelStyle;
  private Label.LabelStyle sysLabelStyle;
  private BitmapFont titleFont;

  public Music getBgMusic() {
    return bgMusic;
  }

  public Texture getBlackTexture() {
    // Built once on first use from a 4x4 pixmap filled black; later calls return the same texture,
    // which dispose releases.
    if (blackTexture == null) {
      Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
      pixmap.setColor(Color.BLACK);
      pixmap.fill();
      blackTexture = new Texture(pixmap);
    }

    return blackTexture;
  }

  /**
   * Null until init has run, since the style wraps the generated font.
   */
  public Label.LabelStyle getLabelStyle() {
    return labelStyle;
  }

  public BitmapFont getTitleFont() {
    return titleFont;
  }

  /**
   * The manager's own assets are released first, then the directly created resources, then the
   * generator kept open for the incremental font.
   */
  @Override
  public synchronized void dispose() {
    super.dispose();
    disposeAll(generatedFont, sysFont, sysSmallFont, mainFont, goldenFont, bigNumberFont, smallDialogFont, dialogFont, titleFont);
    disposeAll(grayTexture, whiteTexture, blackTexture, blankTexture, skin, batch, bgMusic);
    if (fontGenerator != null) {
      fontGenerator.dispose();
    }

  }

  /**
   * Null entries are skipped, so fields that were never created, such as lazy textures never
   * requested or music left null, need no check before disposal.
   */
  private static void disposeAll(Disposable... items) {
    for (Disposable item : items) {
      if (item != null) {
        item.dispose();
      }
    }
  }

  public BitmapFont getBigNumberFont() {
    return bigNumberFont;
  }

  public BitmapFont getMainFont() {
    return mainFont;
  }

  public BitmapFont getGoldenFont() {
    return goldenFont;
  }

  public BitmapFont getSysSmallFont() {
    return sysSmallFont;
  }

  public BitmapFont getSmallDialogFont() {
    return smallDialogFont;
  }

  /**
   * Must be called only after the manager has finished loading the queued atlases, because get on
   * an atlas that is not loaded throws; it also relies on the skin built in the constructor.
   */
  public void init() {
    // Only the first call does any work; repeated calls are ignored.
    if (!initialized) {
      SaveProfile playerData = ServiceLocator.get().getInstance(SaveProfile.class);
      String fontFile = fontPath;
      batchQueue.setPremultipliedAlpha(false);
      fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal(fontFile));
      FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
      // Incremental mode renders glyphs on demand instead of from a fixed character set, which is
      // why fontGenerator has to stay alive until dispose.
      parameter.incremental = true;
      parameter.size = 28;
      parameter.shadowOffsetX = 0;
      parameter.shadowOffsetY = 0;
      parameter.minFilter = parameter.magFilter = Texture.TextureFilter.Linear;
      // Extra line spacing comes from the text entry param_font_space_y, with 0 as the default
      // passed to UiUtils.getIntOrDefault.
      parameter.spaceY = UiUtils.getIntOrDefault(GameUtils.getText("param_font_space_y"), 0);
      FreeTypeFontGenerator.FreeTypeBitmapFontData fontData = new FreeTypeFontGenerator.FreeTypeBitmapFontData();
      generatedFont = fontGenerator.generateFont(parameter, fontData);
      // Enabling markup lets strings drawn with this font carry inline color tags.
      generatedFont.getData().markupEnabled = true;
      labelStyle = new Label.LabelStyle(generatedFont, Color.WHITE);
      // The four atlases queued in the constructor are merged into the skin here; the regions
      // fnt_golden, font, font_sys and font_sys_small used below are looked up in the skin, so
      // these calls must come first.
      skin.addRegions(get("pack/ui.atlas", TextureAtlas.class));
      skin.addRegions(get("pack/skill.atlas", TextureAtlas.class));
      skin.addRegions(get("pack/other.atlas", TextureAtlas.class));
      skin.addRegions(get("pack/thumb.atlas", TextureAtlas.class));
      // glyphs pre-rendered into the dialog fonts
      String dialogGlyphs = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890+.-*/%:\u7eff\u65e0\u5c3d\u7b2c\u6a21\u96c4\u5f0f\u5e7d\u4e4b\u68ee\u9633\u5149\u795e\u79d8\u9057\u8ff9\u548c\u7166\u5fae\u98ce\u7d6e\u7d6e\u5c81\u6708\u7684\u5e74\u8f6e\u6b7b\u4ea1\u67af\u6728\u9ec4\u65f1\u6c99\u6f20\u91d1\u5b57\u5854\u9ec4\u8272\u6c99\u4e18\u91ce\u9e1f\u98de\u9e23\u8352\u91ce\u6c42\u751f\u7ea2\u7131\u706b\u5c71\u7099\u70ed\u5730\u5e26\u70ed\u6d6a\u88ad\u6765\u706b\u5c71\u7206\u53d1\u7194\u5ca9\u6eda\u6eda\u971c\u9732\u4e4b\u611f\u5bd2\u6c14\u88ad\u4eba\u98ce\u96ea\u4ea4\u52a0\u4e07\u91cc\u51b0\u5c01\u84dd\u5929\u9886\u57df\u4e07\u4e08\u9ad8\u7a7a\u7eaf\u51c0\u4e16\u754c\u795e\u5723\u9886\u5730\u6700\u540e\u7684\u5149\u660e\u6697\u9690\u4e8e\u5149\u6697\u65e0\u5929\u65e5\u8150\u673d\u7684\u5473\u9053\u9ed1\u6697\u4e4b\u6e90\u9f99\u868a\u5357\u74dc\u602a\u77f3\u5934\u52c7\u58eb\u9aa8\u5934\u9e1f\u5927\u8757\u866b\u67af\u6728\u6218\u5c06\u706b\u5200\u602a\u706b\u7cbe\u7075\u5927\u706b\u9b54\u7cbe\u82f1\u733f\u4eba\u5927\u96ea\u72fc\u9c7c\u4eba\u84dd\u7cbe\u7075\u72ec\u89d2\u517d\u91cd\u7532\u9a91\u58eb\u6b7b\u4ea1\u5973\u5deb\u7cbe\u82f1\u68a6\u9b54\u6076\u9b54\u6218\u58eb\u98ce\u884c\u72ee\u9e6b\u90aa\u6076\u9886\u4e3b\u5de8\u874e\u738b\u6ce2\u6570\u5269\u4f59\u65f6\u95f4\u53cc\u500d\u77ff\u9b54\u9cde\u9f99\u9738\u9ec4\u91d1\u9057\u8ff9\u7ea2\u706b\u9f99\u84dd\u6c34\u9ec4\u96f7\u8910\u5ca9\u7eff\u53f6\u7d2b\u971e\u51b0\u6676\u9ed1\u9738\u66b4\u8f70\u91d1\u5723\u7c89\u7075\u65e5\u5dee\u3057\u304c\u9577\u9591\u98a8\u304f\u3069\u304f\u3069\u3068\u6b73\u6708\u306e\u5e74\u8f2a\u6b7b\u67af\u308c\u6728\u30d4\u30e9\u30df\u30c3\u30c9\u9ec4\u8272\u306e\u7802\u4e18\u91ce\u9ce5\u304c\u9cf4\u304f\u8352\u91ce\u3092\u751f\u304d\u308b\u707c\u71b1\u306e\u5730\u5e2f\u71b1\u6ce2\u304c\u6765\u8972\u706b\u5c71\u304c\u7206\u767a\u6eb6\u5ca9\u3082\u304f\u3082\u304f\u5bd2\u6df1\u6d77\u306e\u4e2d\u3067\u6ce2\u5149\u8f1d\u304f\u6df1\u6d77\u306e\u8239\u6ce2\u703e\u306e\u5486\u54ee\u3044\u611f\u304c\u5bd2\u6c17\u304c\u3088\u3044\u5439\u96ea\u304f\u4e07\u88cf\u306e\u6c37\u7d50\u4e07\u4e08\u306e\u4e0a\u7a7a\u7d14\u7c8b\u306a\u4e16\u754c\u8056\u306a\u308b\u9818\u5730\u6700\u5f8c\u306e\u5149\u306f\u95c7\u306b\u96a0\u308c\u3066\u5149\u673d\u3061\u305f\u5473\u6697\u306f\u5149\u306a\u3057\u6697\u306e\u6e90\u7adc\u868a\u30ab\u30dc\u30c1\u30e3\u306e\u602a\u7269\u77f3\u306e\u602a\u7269\u30b9\u30ab\u30eb\u9ce5\u5909\u7570\u30d0\u30c3\u30bf\u67af\u6728\u30e2\u30f3\u30b9\u30bf\u30fc\u706b\u708e\u30ca\u30a4\u30d5\u708e\u306e\u7cbe\u970a\u708e\u306e\u60aa\u9b54\u767d\u306e\u733f\u4eba\u767d\u306e\u96ea\u72fc\u5927\u9b5a\u4eba\u85cd\u306e\u7cbe\u970a\u30e6\u30cb\u30b3\u30fc\u30f3\u91cd\u3044\u7532\u306e\u9a0e\u58eb\u6b7b\u306e\u5deb\u5973\u5922\u9b54\u304c\u60aa\u9b54\u306e\u529b\u58eb\u5de8\u5927\u30b5\u30eb\u7802\u6f20\u306e\u30b5\u30bd\u30ea\u6eb6\u5ca9\u5de8\u7363\u96ea\u3060\u308b\u307e\u306e\u738b\u98a8\u306e\u9df2\u90aa\u60aa\u306a\u308b\u9b54\u738b\u6d77\u4e2d\u6d1e\u5929\u6ce2\u5149\u7cbc\u7cbc\u6df1\u6d77\u6c89\u8239\u6ce2\u6f9c\u5486\u54ee\u86c7\u955c\u50cf\u9057\u8ff9\u9ec4\u91d1\u9057\u8ff9\u65e0\u5c3d\u6a21\u5f0f\u7d2b\u5e7b\u9b54\u57df\u521d\u5165\u5e7b\u5883\u7d2b\u70df\u8426\u7ed5\u5fc3\u7a8d\u795e\u8ff7\u9b3c\u6811\u7f20\u7ed5\u9ec4\u91d1\u306e\u907a\u8de1\u93e1\u50cf\u7d2b\u306e\u5e7b\u9b54\u57df\u7121\u9650\u30e2\u30fc\u30c9\u5e7b\u306e\u4e16\u754c\u3078\u7d2b\u7159\u6f02\u3046\u5fc3\u795e\u4e71\u308c\u308b\u9b3c\u6a39\u306b\u7d61\u307e\u308a\u6d77\u50f5\u5c38\u6d77\u7075\u9b3c\u6e05\u671d\u8840\u7cbe\u86c7\u53d8\u5f02\u602a\u7334\u6d77\u306e\u970a\u9b3c\u30ab\u30e1\u30be\u30f3\u30d3\u5909\u7570\u306e\u30b5\u30eb\u602a\u30be\u30f3\u30d3\u8840\u306e\u30d8\u30d3\u65f6\u88c5\u5e01";
      // Size 28 with the glyph list above, a 75%-opaque black color and two further values of 2,
      // all passed on to UiUtils.createGeneratedFont.
      dialogFont = UiUtils.createGeneratedFont(Gdx.files.internal(fontFile), 28, dialogGlyphs, new Color(0.0F, 0.0F, 0.0F, 0.75F), 2, 2);
      String smallDialogGlyphs = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890+.-*/%():\u7ea2\u5b9d\u77f3\u84dd\u5b9d\u9ec4\u732b\u773c\u9752\u91d1\u7eff\u677e\u6a44\u6984\u5bff\u5c71\u7fe1\u7fe0\u78a7\u73ba\u53d8\u7425\u73c0\u9506\u77f3\u739b\u7459\u864e\u7eb9\u9ed1\u66dc\u7ea2\u7389\u9ad3\u6708\u5149\u7fe0\u77f3\u69b4\u5c16\u6676\u77f3\u9ed1\u73ca\u745a\u9ed1\u6b27\u6cca\u963f\u62c9\u4f2f\u5361\u5b88\u62a4\u950b\u5229\u6740\u622e\u7206\u53d1\u795e\u5723\u5929\u8352\u538b\u5236\u5f3a\u88ad\u5e87\u4f51\u795d\u798f\u5206\u5f62\u62a4\u76fe\u96f7\u795e\u72c2\u6012\u672b\u65e5\u7194\u5ca9\u4e4b\u5fc3\u9a6d\u6c34\u5927\u5e08\u7d22\u5c14\u4e4b\u77b3\u5927\u5730\u4e4b\u7075\u68ee\u6797\u4e4b\u795e\u5996\u672f\u4e4b\u773c\u51b0\u6676\u4e4b\u9b42\u72c2\u66b4\u5927\u5e08\u6697\u9ed1\u79d8\u94a5\u5723\u5149\u7167\u8000\u67af\u6728\u5de8\u733f\u7684\u5934\u9885\u7802\u77f3\u5de8\u874e\u7684\u5de8\u94f6\u7532\u94b3\u7194\u5ca9\u5de8\u517d\u7684\u62f3\u5934\u96ea\u4eba\u5927\u738b\u7684\u5e3d\u5b50\u98ce\u884c\u72ee\u9e6b\u7684\u5c16\u5599\u90aa\u6076\u9886\u4e3b\u7684\u773c\u7403\u6d77\u86c7\u5de8\u517d\u7684\u5229\u9ccd\u9b54\u9e9f\u9f99\u9738\u7684\u7ea2\u89d2\u673d\u6728\u96c4\u8111\u9ad3\u7cbe\u9510\u5229\u94b3\u70c8\u7130\u706b\u62f3\u96f6\u5ea6\u7ed3\u6676\u7280\u5229\u5c16\u5599\u8165\u7ea2\u773c\u73e0\u5203\u94d3\u5229\u9ccd\u7eef\u7ea2\u9e9f\u89d2\u7c89\u7075\u9f99\u5de8\u5927\u30b5\u30eb\u306e\u982d\u92ed\u3044\u30cb\u30c3\u30d1\u71c3\u3048\u308b\u706b\u62f3\u30bc\u30ed\u306e\u7d50\u6676\u92ed\u304f\u5c16\u3063\u5634\u8d64\u3044\u76ee\u7389\u92ed\u3044\u306e\u9c2d\u771f\u7d05\u306e\u89d2\u7802\u6f20\u30b5\u30bd\u30ea\u306e\u30cb\u30c3\u30d1\u6eb6\u5ca9\u5de8\u7363\u306e\u62f3\u96ea\u3060\u308b\u307e\u738b\u306e\u5e3d\u5b50\u98a8\u306e\u9df2\u306e\u5c16\u3063\u5634\u90aa\u60aa\u306a\u308b\u9b54\u738b\u306e\u76ee\u7389\u30a6\u30df\u30d8\u30d3\u5de8\u7363\u306e\u9c2d\u9b54\u7adc\u9818\u4e3b\u306e\u89d2\u673d\u6728\u306b\u8133\u9ac4\u9b54\u7adc\u306e\u9818\u4e3b\u9ed2\u30b5\u30f3\u30b4\u3081\u306e\u3046\u94f6\u77f3\u30a2\u30f3\u30d0\u30fc\u30a2\u30e9\u30d3\u30a2\u30ab\u30fc\u30c9\u9ed2\u3044\u6b27\u6cca\u9751\u3044\u7389\u9ac4\u30ad\u30e3\u30c3\u30c4\u30a2\u30a4\u77f3\u7fe0\u3056\u304f\u308d\u77f3\u3072\u3059\u3044\u30e9\u30d4\u30b9\u30e9\u30ba\u30ea\u591a\u8272\u306e\u30b9\u30c8\u30fc\u30f3\u9ed2\u66dc\u77f3\u30da\u30ea\u30c9\u30c3\u30c8\u30ed\u30a6\u77f3\u30eb\u30d3\u30fc\u6708\u5149\u306e\u77f3\u30b5\u30d5\u30a1\u30a4\u30a2\u7ea2\u7389\u9ad3\u30b9\u30d4\u30cd\u30eb\u864e\u306e\u77f3\u9ec4\u30b8\u30e5\u30a8\u30eb\u30c8\u30eb\u30de\u30ea\u30f3\u30bf\u30fc\u30b3\u30a4\u30ba\u30b8\u30eb\u30b3\u30f3\u65f6\u88c5\u5e01\u4e94\u96f7\u8f70\u9876\u98ce\u5377\u6b8b\u4e91\u65e0\u654c\u51b2\u523a\u5929\u7f57\u5730\u7f51\u767d\u9aa8\u788e\u7247\u6280\u80fd\u70b9\u86cb\u75bc\u96f7\u96fb\u306e\u5dfb\u7269\u7121\u6575\u306e\u5dfb\u7269\u5929\u7db2\u306e\u5dfb\u7269\u98a8\u96f2\u306e\u5dfb\u72690\u500b\u670d\u306e\u8ca8\u5e63\u767d\u9aa8\u306e\u7adc\u304b\u3051\u3089";
      // Same recipe as dialogFont, at size 16 with its own glyph list.
      smallDialogFont = UiUtils.createGeneratedFont(Gdx.files.internal(fontFile), 16, smallDialogGlyphs, new Color(0.0F, 0.0F, 0.0F, 0.75F), 2, 2);
      goldenFont = new BitmapFont(Gdx.files.internal("font/fnt_golden.fnt"), skin.getRegion("fnt_golden"));
      mainFont = new BitmapFont(Gdx.files.internal("font/font.fnt"), skin.getRegion("font"));
      // Unlike the two fonts above, this one loads its page image from the file named inside the
      // .fnt file rather than from a skin region.
      bigNumberFont = new BitmapFont(Gdx.files.internal("font/bign.fnt"));
      if (GameConfig.debugMode) {
        bgMusic = null;
      } else {
        // A failure to open the music is printed and swallowed, leaving bgMusic null so startup
        // continues without background music.
        try {
          bgMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/sfx_baby_barlong_foot.mp3"));
          bgMusic.setLooping(true);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // A 4x4 RGBA8888 texture made from a pixmap that is never filled with a color.
      Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
      blankTexture = new Texture(pixmap);
      // System fonts come last because they also read regions from the skin.
      initSysFonts();
      initialized = true;
    }

  }

  public BitmapFont getGeneratedFont() {
    return generatedFont;
  }

  public BitmapFont getDialogFont() {
    return dialogFont;
  }

  public Texture getGrayTexture() {
    // Created lazily like the black texture, but from an RGBA4444 pixmap filled gray.
    if (grayTexture == null) {
      Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
      pixmap.setColor(Color.GRAY);
      pixmap.fill();
      grayTexture = new Texture(pixmap);
    }

    return grayTexture;
  }

  public Texture loadTexture(String fileName) {
    // Blocks until this one file is loaded; a file that is already loaded comes straight from the
    // manager's cache.
    if (!isLoaded(fileName, Texture.class)) {
      load(fileName, Texture.class);
      finishLoadingAsset(fileName);
    }

    return get(fileName, Texture.class);
  }

  public TextureAtlas loadAtlas(String fileName) {
    // Same pattern as loadTexture, for atlases.
    if (!isLoaded(fileName, TextureAtlas.class)) {
      load(fileName, TextureAtlas.class);
      finishLoadingAsset(fileName);
    }

    return get(fileName, TextureAtlas.class);
  }

  public Skin getSkin() {
    return skin;
  }

  /**
   * Most assets are only queued here and are unusable until the manager's loading finishes, which
   * init depends on.
   */
  public GameAssets() {
    this.batch = new SpriteBatch();
    this.batchQueue = new SkeletonRenderer();
    // Overwrites the static default before titleFont below reads it.
    fontPath = "font/" + GameUtils.getText("sys_font_file");
    // Custom loaders must be registered before the matching load calls, since AssetManager needs a
    // loader for a type when a load of that type is queued.
    setLoader(SaveProfile.class, new GameDataLoader(getFileHandleResolver()));
    setLoader(WaveTable.class, new ConfigLoader(getFileHandleResolver()));
    load("", SaveProfile.class);
    load("textures/light_test.png", Texture.class);
    load("pack/ui.atlas", TextureAtlas.class);
    load("pack/skill.atlas", TextureAtlas.class);
    load("pack/other.atlas", TextureAtlas.class);
    load("pack/thumb.atlas", TextureAtlas.class);
    BitmapFontLoader.BitmapFontParameter parameter = new BitmapFontLoader.BitmapFontParameter();
    parameter.minFilter = parameter.magFilter = Texture.TextureFilter.Linear;
    parameter.genMipMaps = true;
    // Size-56 title font built directly from the font file with its own character list, not
    // through the manager.
    titleFont = UiUtils.createFont(Gdx.files.internal(fontPath), 56, "+ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890%.\u70b9\u52a0\u8f7d\u52a0\u8f09\u904a\u6232\u4e2d\u6e38\u620f\u4e2d\u51fb\u5f00\u59cb\u8aad\u307f\u8fbc\u307f\u4e2d\u30af\u30ea\u30c3\u30af\u3057\u3066\u958b\u59cb\u6309\u952e");
    skin = new Skin(Gdx.files.internal("skin/uiskin.json"));
    // Registers this manager with Texture so managed textures can be reloaded through it after the
    // graphics context is lost.
    Texture.setAssetManager(this);
  }

  private void initSysFonts() {
    sysFont = new BitmapFont(Gdx.files.internal("font/font_sys.fnt"), skin.getRegion("font_sys"));
    // Markup lets system-font text carry inline color tags, the same as the generated font.
    sysFont.getData().markupEnabled = true;
    sysLabelStyle = new Label.LabelStyle(sysFont, Color.WHITE);
    sysSmallFont = new BitmapFont(Gdx.files.internal("font/font_sys_small.fnt"), skin.getRegion("font_sys_small"));
    sysSmallFont.getData().markupEnabled = true;
  }

  public BitmapFont getSysFont() {
    return sysFont;
  }

  public Label.LabelStyle getSysLabelStyle() {
    return sysLabelStyle;
  }

  public Texture getWhiteTexture() {
    if (whiteTexture == null) {
      Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
      pixmap.setColor(Color.WHITE);
      pixmap.fill();
      whiteTexture = new Texture(pixmap);
    }

    return whiteTexture;
  }

  public boolean unloadIfLoaded(String fileName) {
    // Checks by name regardless of type; returns true only when an unload was actually requested.
    if (isLoaded(fileName)) {
      unload(fileName);
      return true;
    } else {
      return false;
    }
  }
}
