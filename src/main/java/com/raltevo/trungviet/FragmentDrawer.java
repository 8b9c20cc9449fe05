/*
 * Builds the navigation drawer's content and ties it to the activity's toolbar. Once its layout is
 * set, the hosting activity calls setUp with its DrawerLayout and Toolbar, which installs a toggle
 * that refreshes the options menu on open and close. onCreateView wires a switch that stores the
 * clipboard preference and starts or stops ClipboadListenerService. It also wires menu rows that
 * open store pages, a share page and the privacy policy. onResume re-reads the stored preference
 * into the switch, so it matches changes made while the fragment was paused.
 */
package com.raltevo.trungviet;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bktranslator.enlishjapanese.R;

public class FragmentDrawer extends Fragment {

    private static String TAG = FragmentDrawer.class.getSimpleName();
    private static String[] sectionTitles = null;
    private View drawerContainer;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private DrawerCallback drawerCallback;

    /**
     * Stores the callback; DrawerCallback declares no methods, so nothing is called through it
     * here.
     */
    public void setDrawerCallback(DrawerCallback drawerCallback) {
        this.drawerCallback = drawerCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        // Searches the activity's view hierarchy, so the activity's content view must already be
        // set, or the result is null.
        drawerContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The strict check leaves out HONEYCOMB itself as well as older levels.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    // Rebuilds the options menu so it can reflect whether the drawer is open.
                    FragmentDrawer.this.getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    FragmentDrawer.this.getActivity().invalidateOptionsMenu();
                }
            }
        };
        // As the drawer listener, the toggle animates the toolbar icon while the drawer slides.
        this.drawerLayout.setDrawerListener(drawerToggle);
        // Posted so syncState runs after the current message finishes, once the drawer's restored
        // open state is in place.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        LinearLayout menu_clipboard = (LinearLayout) view.findViewById(R.id.menu_clipboard);
        clipboardSwitch = (SwitchCompat) view.findViewById(R.id.tv_clipboard);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final SharedPreferences.Editor editor = sharedPrefs.edit();

        // The saved state is applied before the listener is attached, so this call starts or stops
        // nothing.
        clipboardSwitch.setChecked(sharedPrefs.getBoolean(AppConfig.clipboardPrefKey, false));
        clipboardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (clipboardSwitch.isChecked()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From Android M, overlay windows need a user grant. Without it the dialog
                        // offers the settings screen, but the preference is still saved and the
                        // service still started below.
                        if (!Settings.canDrawOverlays(getActivity())) {
                            new AlertDialog.Builder(getActivity()).setTitle("Note").setMessage("To use this feature please grant permission at the setting!").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                                    startActivity(i);
                                }
                            })
                                    .setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                    }
                    // commit writes synchronously, so onResume and other readers see the new value
                    // at once.
                    editor.putBoolean(AppConfig.clipboardPrefKey, true).commit();
                    Intent clipboardIntent = new Intent(getActivity().getApplicationContext(), ClipboadListenerService.class);
                    // Starting an already running service only delivers another start command,
                    // which the service skips once its listener exists.
                    getActivity().getApplicationContext().startService(clipboardIntent);
                } else {
                    editor.putBoolean(AppConfig.clipboardPrefKey, false).commit();
                    Intent clipboardIntent = new Intent(getActivity().getApplicationContext(), ClipboadListenerService.class);
                    // Stopping runs the service's onDestroy, which removes its clipboard listener.
                    getActivity().getApplicationContext().stopService(clipboardIntent);
                }

            }
        });

        LinearLayout menu_rate = (LinearLayout) view.findViewById(R.id.menu_rate);
        menu_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = getActivity().getPackageName();
                try {
                    // The store-app link is tried first; when no app handles it,
                    // ActivityNotFoundException switches to the web page for the same package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        LinearLayout menu_english = (LinearLayout) view.findViewById(R.id.menu_english);
        menu_english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same store-then-web fallback, for a fixed package id.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.example.japanese.learnenglish")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.japanese.learnenglish")));
                }
            }
        });

        LinearLayout menu_share_book = (LinearLayout) view.findViewById(R.id.menu_share_book);
        menu_share_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a web share page whose shared link is this app's store page, built from
                // the package name.
                Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                startActivity(shareIntent);
            }
        });

        LinearLayout menu_store = (LinearLayout) view.findViewById(R.id.menu_store);
        menu_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Opens the publisher listing, falling back to the web page when no store app
                    // handles the link.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + "Sample+Publisher")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=" + "Sample+Publisher")));
                }
            }
        });

        TextView tv_privacy = (TextView) view.findViewById(R.id.tv_privacy);
        // fromHtml renders the underline markup so the label looks like a link.
        tv_privacy.setText(Html.fromHtml("<u>Privacy Policy</u>"));
        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://translator.example/privacy-policy/en.html"));
                startActivity(browserIntent);
            }
        });

        return view;
    }

    /**
     * Assigned in onCreateView. onResume dereferences it, so the view must exist by then.
     */
    SwitchCompat clipboardSwitch;

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The listener is attached by now. If the stored value differs from the switch, this call
        // fires it, which writes the same value back and starts or stops the service to match.
        clipboardSwitch.setChecked(sharedPrefs.getBoolean(AppConfig.clipboardPrefKey, false));

    }

    /**
     * Empty interface; setDrawerCallback only stores an instance.
     */
    public interface DrawerCallback {


    }

}
