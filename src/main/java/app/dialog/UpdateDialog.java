/*
 * Offers an app update described by UpdateInfo. For action 1 it downloads an APK to external
 * storage under a name built from the version name and code, shows progress, and hands the file to
 * the platform once its MD5 matches. For action 2 its button opens the app's rating page instead.
 * The flags confirmPending, downloading and downloadComplete are shared by the click handler, the
 * HTTP callback and the posted UI runnables, and together they decide what each tap does. setInfo
 * must run before the first tap.
 */
package app.dialog;

import app.battle.GameUtils;
import app.bounds.FileHashes;
import app.bounds.StringUtils;
import app.bounds.UiUtils;
import app.core.ServiceLocator;
import app.game2.DialogRouter;
import app.game2.GameAssets;
import app.game2.GameData;
import app.game3.UpdateInfo;
import app.ui.effects.ScaleTextButton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UpdateDialog extends BaseDialog {
    DialogRouter host;
    Label titleLabel3;
    Label sizeLabel;
    ProgressBar progressBar;
    Label percentLabel;

    /**
     * Set when a download is started from the button, and cleared when the user stops it or an
     * IOException ends it; while set, a tap stops or installs instead of starting again.
     */
    boolean confirmPending;
    ScaleTextButton actionButton;
    /**
     * Set only by the UI runnable that reports 100 percent.
     */
    boolean downloadComplete;
    /**
     * Read by the download loop after every chunk, so clearing it stops the transfer at the next
     * read.
     */
    boolean downloading;
    UpdateInfo updateInfo;

    public UpdateDialog(DialogRouter host) {
        super(host.getSkin());
        this.host = host;
        buildLayout();
    }

    private void buildLayout() {
        final GameAssets res = ServiceLocator.get().getInstance(GameAssets.class);
        Table table = new Table();
        table.defaults().space(6);
        table.add(titleLabel3 = new Label("", res.getLabelStyle())).expandX()
                .left().padLeft(10);
        titleLabel3.setColor(GameData.shadowColor);
        titleLabel3.setFontScale(0.8f);
        table.add(sizeLabel = new Label("", res.getLabelStyle())).expandX()
                .right().padRight(10);
        sizeLabel.setColor(GameData.shadowColor);
        sizeLabel.setFontScale(0.8f);
        table.row();

        progressBar = GameUtils.createProgressBar("spbar_bg", "spbar_fg");
        table.add(progressBar).expandX().fillX().pad(10, 0, 10, 0).colspan(2).height(30);
        table.row();
        percentLabel = new Label("0%", res.getLabelStyle());
        table.add(percentLabel).colspan(2).width(300).center();
        percentLabel.setColor(GameData.shadowColor);
        percentLabel.setAlignment(Align.center);
        table.row();

        TextButton.TextButtonStyle st = new TextButton.TextButtonStyle();
        st.up = UiUtils.wrapDrawable(skin.newDrawable("btn_bg_purple"));
        st.font = res.getGeneratedFont();
        actionButton = new ScaleTextButton(GameUtils.getText("text_start_download"), st);
        table.add(actionButton).size(200, 60).padTop(20).center()
                .colspan(2);
        actionButton.addListener(actionListener);

        setContent(table, 100, 40, 10, 40);
        setPrefSize(600, 300);
        resetButtons();
        setDismissable(false);
        setTitle(GameUtils.getText("tip_new_version_available"));
    }

    /**
     * Only clears the flag; the HTTP thread notices the change after its current read.
     */
    private void cancelDownload() {
        if (downloading) {
            downloading = false;
        }
    }

    /**
     * Blocks closing while a download runs; the confirm dialog stops the download and hides this
     * dialog only if the user agrees.
     */
    @Override
    public boolean isKeepOpen() {
        if (downloading) {
            host.showConfirm(GameUtils.getText("tip_confirm_stop_download"), new Runnable() {
                @Override
                public void run() {
                    cancelDownload();
                    hide();
                }
            });
            return true;
        }

        return super.isKeepOpen();
    }

    public void setInfo(UpdateInfo info) {
        updateInfo = info;
        // Forced updates hide the close control.
        setCloseVisible(!info.forceUpdate);
        titleLabel3.setText(GameUtils.formatText("tip_new_version", info.versionName));
        sizeLabel.setText(UiUtils.formatFileSize(info.fileSize));
        switch (info.action) {
            case 1: {
                // For example, versionName 2.1 and versionCode 21 give lzqy_2.1_21.apk. The click
                // handler and startDownload rebuild the same pattern, so all three must stay
                // identical.
                String localApkFilePath = String.format("lzqy_%s_%d.apk", info.versionName, info.versionCode);
                FileHandle outputFile = Gdx.files.external(localApkFilePath);
                // An earlier download is reused only when its MD5 matches the expected one,
                // ignoring case, and an expected hash exists.
                if (outputFile.exists() && FileHashes.md5(outputFile).equalsIgnoreCase(this.updateInfo.md5)
                        && !StringUtils.isBlank(this.updateInfo.md5)) {
                    actionButton.setText(GameUtils.getText("text_tap_install"));
                    progressBar.setValue(100);
                    percentLabel.setText("100%");
                } else {
                    actionButton.setText(GameUtils.getText("text_start_download"));
                }
            }
            break;
            case 2: {
                actionButton.setText(GameUtils.getText("text_levelup"));
            }
            break;
        }
    }

    ClickListener actionListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            UpdateInfo info = updateInfo;
            // Action 2 only rates; every other action value takes the download path.
            if (info.action == 2) {
                host.getApp().getPlatform().rateApp();
            } else {
                String localApkFilePath = String.format("lzqy_%s_%d.apk", info.versionName, info.versionCode);
                final FileHandle outputFile = Gdx.files.external(localApkFilePath);
                // On the first tap, a verified file falls through to install; otherwise a download
                // starts.
                if (!confirmPending) {
                    if (outputFile.exists() && FileHashes.md5(outputFile).equalsIgnoreCase(updateInfo.md5)
                            && !StringUtils.isBlank(updateInfo.md5)) {
                        // install
                    } else {
                        confirmPending = true;
                        startDownload();
                        return;
                    }
                } else {
                    // While downloading, a tap asks whether to stop instead of starting a second
                    // transfer.
                    if (!downloadComplete) {
                        host.showConfirm(GameUtils.getText("tip_confirm_stop_download"), new Runnable() {
                            @Override
                            public void run() {
                                cancelDownload();
                                confirmPending = false;
                                // A forced update keeps the dialog open and lets the user start
                                // again; otherwise the dialog closes.
                                if (updateInfo.forceUpdate) {
                                    actionButton.setText(GameUtils.getText("text_start_download"));
                                } else {
                                    hide();
                                }
                            }
                        });
                        return;
                    } else {
                        // After completion the file is hashed again, and a mismatch ends the tap
                        // with no message.
                        if (outputFile.exists() && FileHashes.md5(outputFile).equalsIgnoreCase(updateInfo.md5)
                                && !StringUtils.isBlank(updateInfo.md5)) {
                            // install
                        } else {
                            // hash not matched
                            return;
                        }
                    }
                }
                // Reached only with a verified file, whose path is passed to the platform's
                // requestProduct.
                host.getApp().getPlatform().requestProduct(outputFile.path());
            }
        }
    };

    /**
     * Streams updateInfo.url to the external file on the network callback thread; a second call
     * while downloading returns at once.
     */
    public void startDownload() {
        if (downloading) return;

        downloading = true;
        final String fileName = String.format("lzqy_%s_%d.apk", updateInfo.versionName, updateInfo.versionCode);
        // The request helper's method is overridden so the file is fetched with GET.
        Net.HttpRequest httpRequest = GameUtils.createPostRequest(updateInfo.url);
        httpRequest.setMethod("GET");
        actionButton.setText(GameUtils.getText("text_stop"));
        Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // Content-Length is the divisor for the percentage below.
                long fileSize = Long.parseLong(httpResponse.getHeader("Content-Length"));
                InputStream in = httpResponse.getResultAsStream();
                FileHandle outputFile = Gdx.files.external(fileName);
                // write(false) truncates any earlier file, so each download starts from an empty
                // file.
                OutputStream out = outputFile.write(false);
                long total = 0;

                byte[] bytes = new byte[4096];
                int count = 0;
                int prevValue = -1;
                try {
                    // The flag check follows the read, so after a cancel one more chunk is read
                    // and discarded before the loop ends.
                    while ((count = in.read(bytes, 0, bytes.length)) != -1 && downloading) {
                        out.write(bytes, 0, count);
                        total += count;
                        // The percentage is truncated: 1,000,000 of 4,000,000 bytes gives 25, and
                        // 100 appears only once every byte has arrived.
                        final int value = (int) ((double) total / fileSize * 100);
                        final String text = value + "%";
                        // UI changes are posted to the render thread only when the whole-number
                        // percentage changes, so at most 101 times per download.
                        if (prevValue != value) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    percentLabel.setText(text);
                                    progressBar.setValue(value);
                                    // Reaching 100 switches the button to install and marks
                                    // completion, so the next tap verifies the file and installs
                                    // it.
                                    if (value == 100) {
                                        actionButton.setText(GameUtils.getText("text_tap_install"));
                                        downloadComplete = true;
                                    }
                                }
                            });
                            prevValue = value;
                        }
                    }
                    // Reached both at end of stream and after a cancel. On an IOException the flag
                    // is cleared, the button is reset and the streams are left open.
                    downloading = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    downloading = false;
                    // The label reset runs on the render thread; clearing confirmPending lets the
                    // next tap start a fresh download.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            confirmPending = false;
                            actionButton.setText(GameUtils.getText("text_start_download"));
                        }
                    });
                }
            }

            @Override
            public void failed(Throwable t) {
            }

            @Override
            public void cancelled() {
            }
        });
    }
}
