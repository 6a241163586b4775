/*
 * Handles activity results, fragment results and window insets for a QueryFragment2, with the
 * action code choosing the branch inside the first two. The share branch takes the target picked
 * in a chooser and probes which activities accept text/html or text/plain. It then puts the
 * matching text extra on the returned intent and starts it. The permission branch counts grants
 * and either continues the pending pod menu action or shows an error toast. The fragment-result
 * branch either reacts to a common dialog's button by dialog type, or stores a pod long-press
 * choice and runs it. Insets only pass the navigation bar height to the host.
 */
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentResultListener;

import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.Map;

import app.query.QueryTask;
import app.results.ResultsAdapter;
import app.signin.LicensePresenter;

/**
 * Result callback for QueryFragment2, with action picking the handler. In onActivityResult, 0 is
 * the share chooser and any other value is permissions. In onFragmentResult, 1 is dialog results
 * and any other value is the pod long-press choice. onApplyWindowInsets ignores action.
 */
public final class ResultListener implements ActivityResultCallback<ActivityResult>, FragmentResultListener, OnApplyWindowInsetsListener {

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
    public final void onActivityResult(ActivityResult obj)
    {
        switch (this.action)
        {
            // shareDialog
            case 0:
            {
                // Nothing is shared when the intent or its component is null.
                ActivityResult result = obj;
                // The data intent carries the chosen target as its component. This same intent
                // later gets the text extra and is the one started.
                Intent intent = result.getData();
                if (intent != null)
                {
                    ComponentName componentName = intent.getComponent();
                    if (componentName != null)
                    {
                      String componentClassName = componentName.getClassName();
                      // shareIntent only serves as a probe for the activities that accept each
                      // MIME type.
                      Intent shareIntent = new Intent("android.intent.action.SEND");
                      boolean supportsHTML = false;
                      boolean supportsTwitter = false;
                      shareIntent.setType("text/html");
                      Iterator<ResolveInfo> it = host.getApp().getPackageManager()
                              .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
                              .iterator();
                      while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        // Only the activity class name is compared, not the package. Example: with
                        // handlers A and X and X chosen, the loop stops at X with supportsHTML
                        // true.
                        if (it.next().activityInfo.name.equals(componentClassName)) {
                            supportsHTML = true;
                            break;
                        }
                      }
                      if (!supportsHTML)
                      {
                            // Without HTML support, fall back to plain text and look for Twitter.
                            shareIntent.setType("text/plain");
                            Iterator<ResolveInfo> it2 = host.getApp().getPackageManager()
                                  .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
                                  .iterator();
                            while (true) {
                                if (!it2.hasNext()) {
                                    break;
                                }
                                ResolveInfo info = it2.next();
                                // This is a prefix match on the package name, so any package
                                // starting with that string qualifies.
                                if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                                    ActivityInfo activityInfo = info.activityInfo;
                                    shareIntent.setClassName(activityInfo.packageName, activityInfo.name);
                                    supportsTwitter = true;
                                    break;
                                }
                            }
                      }

                      // The extras are tried in order: the html CharSequence first, then the
                      // string extra kept for the prefix-matched package, then the plain text
                      // string.
                      if (supportsHTML) {
                          intent.putExtra("android.intent.extra.TEXT", intent.getCharSequenceExtra("html"));
                      } else if (supportsTwitter) {
                          intent.putExtra("android.intent.extra.TEXT", intent.getStringExtra("twitter"));
                      } else {
                          intent.putExtra("android.intent.extra.TEXT", intent.getStringExtra("text"));
                      }
                      try
                      {
                          // A failure to start, such as no activity handling the intent, is only
                          // logged, and nothing is shared.
                          host.startActivity(intent);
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
                // Each granted entry adds 1 to the count, which starts at 0 for every answer, so
                // == 2 means two grants.
                Map permissionsResultMap = (Map) (Object) obj;
                int[] location = {0};
                for (Object bool : permissionsResultMap.values()) {
                    if ((Boolean) bool) {
                        location[0]++;
                    }
                }
                // Example: two entries that are both true give 2 and run handlePodMenuAction. One
                // denial gives 1 and shows the toast, and three grants would give 3 and also show
                // the toast.
                if (location[0] == 2)
                {
                    host.handlePodMenuAction();
                }
                else if (host.getActivity() != null)
                {
                    // The toast is skipped when the host is no longer attached to an activity.
                    String errorString = host.getApp().getStringRes(host.getActivity(), R.string.saveimage_error_fail);
                    Toast.makeText(host.getActivity(), errorString, 0).show();
                }
                break;
            }
        }
    }

    /*
     * Handles dialog fragment results.
     */
    @Override // FragmentResultListener
    public final void onFragmentResult(String key, Bundle bundle)
    {
        switch (this.action)
        {
            case 1:
            {
                // Both values come from the common dialog fragment's bundle: the code of the
                // pressed button and the dialog type it was shown with.
                int which = bundle.getInt("common dialog fragment position");
                int type = bundle.getInt("common dialog fragment type");
                switch (type)
                {
                    case 1:
                    {
                        if (which == -1)
                        {
                            // Type 1 finishes only when the app is set to finish on confirm and no
                            // math fragment pod is selected. Other button codes do nothing.
                            if (host.getApp().finishOnConfirm && host.getSelectedMathFragPod() == null) {
                                host.getMainActivity().finish();
                            }
                        }
                        break;
                    }
                    case 5:
                    {
                        if (which == -1)
                        {
                            LicensePresenter presenter = host.getApp().licensePresenter;
                            if (presenter != null)
                            {
                                // The presenter's view, activity and app are cast to the query
                                // fragment, main activity and application types. Any other type
                                // throws.
                                QueryFragment2 view = (QueryFragment2)presenter.view;
                                WolframAlphaActivity activity = (WolframAlphaActivity)presenter.activity;
                                WolframAlphaApplication application = (WolframAlphaApplication)presenter.app;
                                if (presenter.checking)
                                {
                                    // While checking, a fresh checker from licenseSource reruns
                                    // the check, and the method returns at once, so the -2 test
                                    // below is never reached.
                                    presenter.checkLicense(WolframAlphaActivity.createLicenseChecker(application.licenseSource));
                                    return;
                                }
                                // Otherwise this opens a VIEW intent on the link resource with
                                // this package name appended, then restores focus to the query
                                // view.
                                view.startActivity(new Intent("android.intent.action.VIEW",
                                        Uri.parse(application.getStringRes(activity, R.string.google_play_store_wolframalpha_link)
                                                + activity.getPackageName())));
                                view.showDelayedFocus();
                                return;
                            }
                        }
                        // Also reached when -1 had no presenter. The -2 path sets RESULT_OK with
                        // an empty intent but leaves the activity running.
                        if (which == -2)
                        {
                            LicensePresenter presenter = host.getApp().licensePresenter;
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
                        // The query task's error dialog. The query screen shows the task's
                        // stored result if history holds one; otherwise, for an external query
                        // whose activity is still alive, that activity finishes with result 5000.
                        if (which == -1) {
                            // With no current task, the press does nothing.
                            QueryTask queryTask = host.getQueryTask();
                            if (queryTask != null) {
                                ResultsAdapter adapter = queryTask.resultAdapter;
                                QueryFragment2 fragment = queryTask.fragment;
                                Reference activityReference = queryTask.activityRef;
                                // queryHistory runs first, on every press that has a task. The
                                // external-mode and live-activity checks are evaluated only when
                                // it returns false.
                                if (!fragment.queryHistory(queryTask.currentQuery, true) && queryTask.app.externalQueryMode
                                        && activityReference != null && activityReference.get() != null) {
                                    ((WolframAlphaActivity) activityReference.get()).setResult(5000);
                                    ((WolframAlphaActivity) activityReference.get()).finish();
                                }
                                if (adapter != null) {
                                    // The adapter is refreshed in both outcomes, after any finish.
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
                // The chosen name is stored in pendingAction before handlePodMenuAction runs. The
                // permission path in onActivityResult also calls handlePodMenuAction.
                host.setPendingAction(bundle.getString("PodViewLongPress Dialog Fragment Choice Name"));
                host.handlePodMenuAction();
                break;
            }
        }
    }

    /*
     * Stores the bottom inset of the navigation bars.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets)
    {
        // Only the navigation bar inset is read; status bar and keyboard insets are ignored.
        int bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        host.setBottomPadding(bottomInset);
        // The insets are returned unchanged, so they still reach the view's children.
        return insets;
    }
}
