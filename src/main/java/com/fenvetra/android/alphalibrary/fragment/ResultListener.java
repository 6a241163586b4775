package com.fenvetra.android.alphalibrary.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.s0_2;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.Map;

import n0.q1_2;
import app.query.QueryTask;
import app.results.ResultsAdapter;
import app.signin.LicensePresenter;

/**
 * Result callback for QueryFragment2, with action picking the handler. In a(), 0 is the share
 * chooser and any other value is permissions. In c(), 1 is dialog results and any other value is
 * the pod long-press choice. h() ignores action.
 */
public final class ResultListener implements c.b_2, s0_2, n0.n_2 {

    public final int action;
    public final QueryFragment2 host;

    public ResultListener(QueryFragment2 host, int action) {
        this.action = action;
        this.host = host;
    }

    /*
     * Callback for the share chooser and for permission requests.
     */
    @Override
    public final void a(Object obj)
    {
        switch (this.action)
        {
            // shareDialog
            case 0:
            {
                // obj must be a c.a_2 here. Nothing is shared when the intent or its component is
                // null.
                c.a_2 result = (c.a_2) obj;
                QueryFragment2 host = this.host;
                Intent intent = result.h;
                if (intent != null)
                {
                    ComponentName componentName = intent.getComponent();
                    if (componentName != null)
                    {
                      String componentClassName = componentName.getClassName();
                      // shareIntent is only used to query matching activities; the chooser's
                      // returned intent is the one started.
                      Intent shareIntent = new Intent("android.intent.action.SEND");
                      boolean supportsHTML = false;
                      boolean supportsTwitter = false;
                      shareIntent.setType("html");
                      Iterator<ResolveInfo> it = host.application.getPackageManager()
                              .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
                              .iterator();
                      while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        // Matches on the activity class name only, not the package.
                        if (it.next().activityInfo.name.equals(componentClassName)) {
                            supportsHTML = true;
                            break;
                        }
                      }
                      if (!supportsHTML)
                      {
                            // Without HTML support, fall back to plain text and look for Twitter.
                            shareIntent.setType("text/plain");
                            Iterator<ResolveInfo> it2 = host.application.getPackageManager()
                                  .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
                                  .iterator();
                            while (true) {
                                if (!it2.hasNext()) {
                                    break;
                                }
                                ResolveInfo info = it2.next();
                                if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                                    ActivityInfo activityInfo = info.activityInfo;
                                    shareIntent.setClassName(activityInfo.packageName, activityInfo.name);
                                    supportsTwitter = true;
                                    break;
                                }
                            }
                      }

                      // Text extra precedence: the "html" extra first, then "twitter", then
                      // "text".
                      if (supportsHTML) {
                          intent.putExtra("android.intent.extra.TEXT", intent.getCharSequenceExtra("html"));
                      } else if (supportsTwitter) {
                          intent.putExtra("android.intent.extra.TEXT", intent.getStringExtra("twitter"));
                      } else {
                          intent.putExtra("android.intent.extra.TEXT", intent.getStringExtra("text"));
                      }
                      try
                      {
                          // Exceptions from starting the activity are logged and not rethrown.
                          host.Y(intent);
                      }
                      catch (Exception e) {
                          Log.e("Wolfram|Alpha",String.format("Exception while starting sharing activity %s", e));
                      }
                    }
                }
                break;
            }
            default:
            {
                QueryFragment2 host = this.host;
                // Each granted entry adds 1 to host.location[0]. It must start at 0 for the == 2
                // test to mean two grants.
                Map permissionsResultMap = (Map) obj;
                int[] location = host.location;
                for (Object bool : permissionsResultMap.values()) {
                    if ((Boolean) bool) {
                        location[0]++;
                    }
                }
                if (location[0] == 2)
                {
                    host.handlePodMenuAction();
                }
                else if (host.g() != null)
                {
                    String errorString = host.application.getLocalizedString(host.g(), R.string.saveimage_error_fail);
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(host.g(), errorString, 0).show();
                }
                break;
            }
        }
    }

    /*
     * Handles dialog fragment results.
     */
    @Override // s0_2
    public final void c(Bundle bundle, String key)
    {
        switch (this.action)
        {
            case 1:
            {
                // which follows DialogInterface: -1 is BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE.
                int which = bundle.getInt("common dialog fragment position");
                int type = bundle.getInt("common dialog fragment type");
                QueryFragment2 host = this.host;
                switch (type)
                {
                    case 1:
                    {
                        if (which == -1)
                        {
                            // Confirming finishes the activity only when finishOnConfirm is set
                            // and no pod is selected.
                            if (host.application.finishOnConfirm && host.selectedPod == null) {
                                host.activity.finish();
                            }
                        }
                        break;
                    }
                    case 5:
                    {
                        // License dialog from ActionRunnable. Positive re-runs the license check
                        // while checking is true; otherwise it opens the store link with this
                        // package name appended. The returns skip the negative branch.
                        if (which == -1)
                        {
                            LicensePresenter presenter = host.application.licensePresenter;
                            if (presenter != null)
                            {
                                QueryFragment2 view = (QueryFragment2)presenter.view;
                                WolframAlphaActivity activity = (WolframAlphaActivity)presenter.activity;
                                WolframAlphaApplication application = (WolframAlphaApplication)presenter.app;
                                if (presenter.checking)
                                {
                                    presenter.checkLicense(WolframAlphaActivity.createLicenseChecker(application.licenseSource));
                                    return;
                                }
                                view.Y(new Intent("android.intent.action.VIEW",
                                        Uri.parse(application.getLocalizedString(activity, R.string.google_play_store_wolframalpha_link)
                                                + activity.getPackageName())));
                                view.showDelayedFocus();
                                return;
                            }
                        }
                        // Negative reports RESULT_OK with an empty intent and refocuses the query
                        // view.
                        if (which == -2)
                        {
                            LicensePresenter presenter = host.application.licensePresenter;
                            if (presenter != null)
                            {
                                ((WolframAlphaActivity) presenter.activity).setResult(Activity.RESULT_OK, new Intent());
                                ((QueryFragment2) presenter.view).showDelayedFocus();
                            }
                        }
                        break;
                    }
                    case 6:
                    {
                        // Outside edit mode, the task's entry is deleted. If deleteEntry returns
                        // false for a non-embedded task whose activity is still alive, that
                        // activity finishes with result 5000. In edit mode, the item at position
                        // is marked instead.
                        if (which == -1) {
                            QueryTask queryTask = host.queryTask;
                            if (queryTask != null) {
                                ResultsAdapter adapter = queryTask.adapter;
                                boolean embedded = queryTask.embedded;
                                QueryFragment2 fragment = queryTask.fragment;
                                Reference activityReference = queryTask.activityReference;
                                if (!queryTask.state.editing) {
                                    if (!fragment.deleteEntry(queryTask.entry, true) && !embedded
                                            && activityReference != null && activityReference.get() != null) {
                                        ((WolframAlphaActivity) activityReference.get()).setResult(5000);
                                        ((WolframAlphaActivity) activityReference.get()).finish();
                                    } else if (!embedded) {
                                        boolean featureEnabled = fragment.application.featureEnabled;
                                    }
                                } else if (adapter != null) {
                                    adapter.markItem(queryTask.position, true);
                                }
                                // The adapter is refreshed on every path that reaches here with a
                                // task.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
            default:
            {
                QueryFragment2 host = this.host;
                host.getClass();
                // The chosen name is stored in pendingAction before handlePodMenuAction runs. The
                // permission path in a() also calls handlePodMenuAction.
                host.pendingAction = bundle.getString("PodViewLongPress Dialog Fragment Choice Name");
                host.handlePodMenuAction();
                break;
            }
        }
    }

    /*
     * Stores the bottom inset of the navigation bars.
     */
    @Override
    public q1_2 h(View view, q1_2 insets)
    {
        // The insets are returned unchanged rather than consumed here.
        int bottomInset = insets.a.f(2).d;
        host.bottomPadding = bottomInset;
        return insets;
    }
}
