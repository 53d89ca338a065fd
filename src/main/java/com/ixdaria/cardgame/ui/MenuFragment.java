/*
 * Shows the main menu and sends each button press to the host activity through
 * MenuFragmentInteractionListener, which onAttach requires the activity to implement. It can also
 * show a menu message. refreshMenuMessageView runs once the view exists and again on each resume.
 * It creates a MenuMessageBuilder once, and that builder's download callback moves to the UI
 * thread and then either loads the HTML into a WebView or hides the message container. The
 * WebView's client sends every link out to another activity, and it swaps in a new WebView if the
 * render process dies. Analytics, exception handler and config are requested in the constructor
 * and stored by the setters at the end.
 */
package com.ixdaria.cardgame.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.ixdaria.android.AndroidUtils;
import com.ixdaria.android.MenuMessageBuilder;
import com.ixdaria.android.analytics.Analytics;
import com.ixdaria.android.config.AppConfig;
import com.ixdaria.cardgame.ui.view.GenericWebContentActivity;
import com.ixdaria.dependencies.DependencyInjector;
import com.galroren.exception.ExceptionHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuFragment extends Fragment {

    private static final Logger logger = LoggerFactory.getLogger("MenuFragment");

    /**
     * Created on the first refreshMenuMessageView call and reused after that. dismissMessageView
     * also calls it, so the builder must exist before the close button can be pressed.
     */
    private MenuMessageBuilder messageBuilder;
    /**
     * False from construction, true between onResume and onPause.
     */
    private boolean active;

    private Analytics analytics;
    private ExceptionHandler exceptionHandler;
    private AppConfig appConfig;

    private Intent plusOneIntent;

    private MenuFragmentInteractionListener listener;

    /**
     * Attaches an empty arguments Bundle, so a fragment made here always has arguments set,
     * although nothing in this class reads them.
     */
    public static MenuFragment newInstance() {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers with the dependency injector under "MenuFragment" and asks for three named
     * objects, each paired with the field it should fill. The setters at the end of the class
     * store those values.
     */
    public MenuFragment() {
        DependencyInjector.registerObject(this, "MenuFragment");
        DependencyInjector.requestInjection(this, "Analytics", "analytics");
        DependencyInjector.requestInjection(this, "ExceptionHandler", "exceptionHandler");
        DependencyInjector.requestInjection(this, "AppConfig", "appConfig");

        active = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each return to the foreground starts a fresh message download, so a message published
        // while the menu was hidden can appear.
        active = true;

        refreshMenuMessageView();
    }

    @Override
    public void onPause() {
        super.onPause();

        active = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every handler below calls the listener set in onAttach, which onDetach resets to null.
        ImageButton button = getView().findViewById(R.id.buttonSinglePlayer);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSinglePlayerButtonPressed();
            }
        });

        button = getView().findViewById(R.id.buttonMultiplayer);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMultiplayerButtonPressed();
            }
        });

        button = getView().findViewById(R.id.buttonOptions);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOptionsButtonPressed();
            }
        });

        button = getView().findViewById(R.id.buttonAchievements);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { listener.onAchievementsButtonPressed(); }
        });

        button = getView().findViewById(R.id.buttonStats);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStatisticsButtonPressed();
            }
        });

        button = getView().findViewById(R.id.buttonHelp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { listener.onHelpButtonPressed(); }
        });

        button = getView().findViewById(R.id.buttonAstarBanner);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCompanyInfoButtonPressed();
            }
        });

        // Show the menu message web view, if needed.
        refreshMenuMessageView();

        // Configure WebView to handle URL navigation.
        configureWebView();

        // Menu message UI:
        button = getView().findViewById(R.id.menuMessageWebViewCloseButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMessageView();
            }
        });
    }

    /**
     * If the host does not implement the listener interface, this rethrows a ClassCastException
     * whose message names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (MenuFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement MenuFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * One callback per menu button, implemented by the hosting activity.
     */
    public interface MenuFragmentInteractionListener {
        void onSinglePlayerButtonPressed();
        void onMultiplayerButtonPressed();
        void onOptionsButtonPressed();
        void onAchievementsButtonPressed();
        void onStatisticsButtonPressed();
        void onHelpButtonPressed();
        void onCompanyInfoButtonPressed();
    }

    //region Menu Message Code

    public void refreshMenuMessageView() {
        // The builder and its callback are created once. Later calls only start another download
        // that reports to the same callback.
        if (messageBuilder == null) {
            messageBuilder = new MenuMessageBuilder(new MenuMessageBuilder.MenuMessageHtmlDownloadListener() {
                @Override
                public void onHtmlDownloaded(final boolean containsAnyMessages, final String html) {
                    // The view changes below must run on the UI thread, so they are posted with
                    // runOnUiThread. If the fragment has left its activity, getActivity returns
                    // null and the download result is dropped.
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view can be destroyed after the download starts. Without
                                // this check, showMessageView and dismissMessageView would call
                                // findViewById on a null view.
                                if (getView() == null) {
                                    return;
                                }

                                // When there is nothing to show, the container is hidden through
                                // dismissMessageView, which also calls ignoreCurrentMessage on the
                                // builder.
                                if (containsAnyMessages) {
                                    showMessageView(html);
                                } else {
                                    dismissMessageView();
                                }
                            }
                        });
                    }
                }
            });
        }

        messageBuilder.downloadMenuMessageHtml();
    }

    /**
     * Hides the whole container, including the close button. This needs both a created view and
     * the builder that refreshMenuMessageView makes.
     */
    public void dismissMessageView() {
        getView().findViewById(R.id.menuMessageContainer).setVisibility(View.GONE);
        messageBuilder.ignoreCurrentMessage();
    }

    /**
     * Loads the HTML string itself as UTF-8 text/html instead of fetching it from a URL.
     */
    public void showMessageView(String messageHtml) {
        getView().findViewById(R.id.menuMessageContainer).setVisibility(View.VISIBLE);

        WebView productMessageWebView = getView().findViewById(R.id.menuMessageWebView);
        productMessageWebView.loadDataWithBaseURL("", messageHtml, "text/html", "UTF-8", "");
    }

    /**
     * Looks the WebView up by id each time it runs. That is why onRenderProcessGone can call it
     * again to set up the replacement view.
     */
    public void configureWebView() {
        final WebView messageWebView = getView().findViewById(R.id.menuMessageWebView);
        // The transparent background lets the menu show behind the message HTML, and the software
        // layer type keeps this view off hardware layers.
        messageWebView.getSettings().setJavaScriptEnabled(true);
        messageWebView.setBackgroundColor(Color.TRANSPARENT);
        messageWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        messageWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url != null && url.startsWith("external:")) {
                    String externalUrl = url.substring("external:".length());

                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl))
                        );
                    } catch (ActivityNotFoundException e) {
                        // When no installed app can handle the link, the tap is only logged.
                        logger.warn("No activity can open the external menu message link", e);
                    }
                } else {
                    Intent webContent = new Intent(getActivity(), GenericWebContentActivity.class);
                    webContent.putExtra("EXTRAS_CONTENT_URL", url);
                    webContent.putExtra("EXTRAS_BASEURL", url);
                    startActivity(webContent);
                }

                return true;
            }

            // Returns false for any WebView other than the message view, which leaves the system's
            // default handling. For the message view it reports to analytics and builds a new
            // WebView with the same id, child index and layout params. It configures that view
            // only while the fragment view exists, then destroys the dead one. The replacement
            // stays empty until the next showMessageView.
            @Override
            public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail) {
                if (webView != messageWebView) {
                    return false;
                }

                AndroidUtils.trackAnalyticsForOnRenderProcessGone("MenuMessage", detail);

                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    int index = parent.indexOfChild(webView);
                    ViewGroup.LayoutParams params = webView.getLayoutParams();
                    parent.removeView(webView);
                    WebView replacement = new WebView(webView.getContext());
                    replacement.setId(R.id.menuMessageWebView);
                    parent.addView(replacement, index, params);
                    if (getView() != null) {
                        configureWebView();
                    }
                }
                webView.destroy();

                return true;
            }

        });
    }

    //endregion

    public void showAlert(String title, String message) {
        // A one-button dialog. The OK handler does nothing, because an AlertDialog closes itself
        // when one of its buttons is pressed.
        AlertDialog alert = new AlertDialog.Builder(this.getActivity()).create();
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alert.show();
    }

    //region Dependency Injection Support

    public void setAnalytics(Analytics analytics) {
        // This setter and the two below store the objects requested in the constructor.
        this.analytics = analytics;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    //endregion
}
