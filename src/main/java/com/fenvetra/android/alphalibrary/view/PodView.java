/*
 * Builds the on-screen form of one result pod as a vertical LinearLayout. bindPod stores the pod,
 * tints the shared progress bar, sizes the title, and then appends child views in order: an
 * optional header of spinners for pod states with several choices, the subpod frames built by
 * populateSubpods, and an optional footer of sound, info, units, map, definition or note buttons
 * followed by single-action state buttons. Every state spinner and state button is tagged with a
 * PodSelection that bundles the state with the pod index, the pod id and the shared progress bar
 * and link toggle views. populateSubpods records which child holds each subpod, so a later call
 * with a new collapsed flag reuses those frames instead of building them again.
 */
package com.fenvetra.android.alphalibrary.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.fenvetra.alpha.WADefinition;
import com.fenvetra.alpha.WAImage;
import com.fenvetra.alpha.WAInfo;
import com.fenvetra.alpha.WALink;
import com.fenvetra.alpha.WANote;
import com.fenvetra.alpha.WAPlainText;
import com.fenvetra.alpha.WAPod;
import com.fenvetra.alpha.WAPodState;
import com.fenvetra.alpha.WASound;
import com.fenvetra.alpha.WASubpod;
import com.fenvetra.alpha.WASubpodState;
import com.fenvetra.alpha.WAUnits;
import com.fenvetra.alpha.impl.WAInfoImpl;
import com.fenvetra.alpha.impl.WALinkImpl;
import com.fenvetra.alpha.impl.WAPlainTextImpl;
import com.fenvetra.alpha.impl.WAPodImpl;
import com.fenvetra.alpha.impl.WAPodStateImpl;
import com.fenvetra.alpha.impl.WASoundImpl;
import com.fenvetra.alpha.impl.WASubpodImpl;
import com.fenvetra.alpha.impl.WASubpodStateImpl;
import com.fenvetra.alpha.visitor.Visitable;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alpha.data.InfoButtonData;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.MapFragment;
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2;

import pod.PodSelection;

import java.util.ArrayList;

import podlisteners.PodClickListener;
import podlisteners.PodLinksClickListener;

/**
 * Within this class children are only appended with addView, never removed, so the child positions
 * stored in subpodViewIndices stay valid across repeated populateSubpods calls.
 */
public class PodView extends LinearLayout {

    public static final int DEFAULT_STATE = 0;
    /**
     * Captured once from the static instance. populateSubpods reads and clears its pendingQuery
     * and sets stepByStepLoading through it.
     */
    public final WolframAlphaApplication application = WolframAlphaApplication.instance;
    public WAPod pod;
    public int podIndex;
    /**
     * Becomes true once any subpod reports an image map while image maps are not disabled. No code
     * here resets it, and it decides whether the link toggles are shown and whether image map
     * buttons are added.
     */
    public boolean hasInteractiveSubpod;

    public QueryFragment2 queryFragment;

    /**
     * Mirrors the negation of the collapsed flag from the most recent populateSubpods call.
     */
    public boolean expanded;
    public LayoutInflater inflater;
    /**
     * Child index of each subpod frame, one entry per subpod position, -1 where no frame was built.
     * populateSubpods reads it back by subpod position to reuse frames instead of inflating again.
     */
    public final ArrayList<Integer> subpodViewIndices = new ArrayList<Integer>();


    /**
     * Both toggle views are looked up only in bindPod, and only when the pod has no error. Until
     * then they are null.
     */
    public ImageView disableLinksView;
    public ImageView enableLinksView;

    /**
     * Looked up in bindPod before the title is sized. The same instance goes into every
     * PodSelection built for this pod's header spinners and subpod controls.
     */
    public ProgressBar progressBar;
    public TextView titleView;

    /**
     * Outside edit mode the context must be a WolframAlphaActivity, because the cast runs
     * unconditionally. In edit mode the fragment and inflater stay null, so only the layout
     * preview can use the view.
     */
    public PodView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            queryFragment = ((WolframAlphaActivity) context).getQueryFragment();
            hasInteractiveSubpod = false;
            expanded = false;
            inflater = LayoutInflater.from(getContext());
        }
    }

    /**
     * For each state with exactly one text, inflates a progress-bar button, tags it with a
     * PodSelection and adds it to the footer's flow layout in state order. States with more texts
     * are left to the spinner header built in bindPod, and states with no texts get nothing. The
     * shared listener goes on each button. When podTitleView is given, the step-by-step show and
     * hide labels restyle both the title and the button.
     */
    public static void addPodStateButtons(LayoutInflater inflater,
                                          WAPodState[] states,
                                          int podIndex,
                                          String podId,
                                          ProgressBar progressBar,
                                          ImageView disableLinksView,
                                          ImageView enableLinksView,
                                          OnClickListener onClickListener,
                                          LinearLayout podViewFooter,
                                          TextView podTitleView) {
        WolframAlphaApplication wolframAlphaApplication = WolframAlphaApplication.instance;
        // The footer passed in must contain this flow layout. The method fails otherwise.
        CustomFlowLayout customFlowLayout = (CustomFlowLayout) podViewFooter.findViewById(R.id.podstate_button_frame);
        // Button ids count up from this value, one per added button. Three single-text states get
        // 42, 43 and 44.
        int retryId = 42;
        int numStates = states.length;

        for (int i = 0; i < numStates; ++i) {
            WAPodStateImpl state = (WAPodStateImpl) states[i];
            String[] texts = state.getTexts();

            if (texts.length == 1) {
                String text = texts[0];

                View podStateButton = inflater.inflate(R.layout.podstate_progress_bar_button, null);

                TextView podstateTextView = (TextView) podStateButton.findViewById(R.id.podstate_text);

                podstateTextView.setText(text);

                // Unlike the spinner tags, this tag also carries the button's own text view and
                // small progress bar.
                PodSelection podStateTag = new PodSelection(state,
                        podIndex,
                        podId,
                        progressBar,
                        disableLinksView,
                        enableLinksView,
                        podstateTextView,
                        (ProgressBar) podStateButton.findViewById(R.id.podstate_progressbar));

                // set pod state tag
                podStateButton.setTag(podStateTag);
                // set pod state button id
                podStateButton.setId(retryId++);

                // The listener is attached to the text view's container, while the tag and id sit
                // on the inflated button root.
                ViewGroup podStateContainer = (ViewGroup) podstateTextView.getParent();
                podStateContainer.setOnClickListener(onClickListener);

                // special-case step-by-step solution podstate button
                if (podTitleView != null) {
                    // Both labels are matched case-insensitively against localized strings. Both
                    // labels restyle the title and the button, but only the show label adds the
                    // icon and only the hide label changes the frame's top margin.
                    Context context = podTitleView.getContext();
                    if (text.equalsIgnoreCase(wolframAlphaApplication.getStringRes(context, R.string.step_by_step_solution)) ||
                            text.equalsIgnoreCase(wolframAlphaApplication.getStringRes(context, R.string.hide_steps))) {
                        podTitleView.setTextAppearance(R.style.TextAppearanceForStepByStepSolutionPodTitle);

                        podstateTextView.setTextColor(context.getColorStateList(R.color.podstate_button_step_by_step_solution_textcolor_selector));
                        podstateTextView.setBackground(context.getDrawable(R.drawable.podstate_button_step_by_step_solution_background_selector));

                        // The cast holds only while the flow layout's parent in the footer layout
                        // is a LinearLayout.
                        ViewGroup.LayoutParams viewGroupLayoutParams = customFlowLayout.getLayoutParams();
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewGroupLayoutParams;

                        if (text.equalsIgnoreCase(context.getString(R.string.step_by_step_solution))) {
                            // add step-by-step solution icon next to step-by-step solution button text
                            podstateTextView.setCompoundDrawablesWithIntrinsicBounds(
                                    context.getDrawable(R.drawable.step_by_step_solution_icon_vector_drawable),
                                    null,
                                    null,
                                    null);

                            // set the compound drawable padding between the step-by-step solution button text and the icon
                            int podstateCompoundDrawablePadding = (int) context.getResources().getDimension(R.dimen.pod_footer_step_by_step_solution_compoundDrawablePaddingEnd);
                            podstateTextView.setCompoundDrawablePadding(podstateCompoundDrawablePadding);
                        }

                        if (text.equalsIgnoreCase(context.getString(R.string.hide_steps))) {
                            // set the top margin of the pod state button frame for the "hide steps" button
                            int podfooter_linearlayout_step_by_step_solution_pod_footer_mainlinearlayout_layout_marginTop = (int) wolframAlphaApplication.getResources()
                                    .getDimension(R.dimen.pod_footer_linearlayout_step_by_step_solution_pod_footer_mainlinearlayout_layout_marginTop);
                            // The margin is written into the existing params object. In bindPod
                            // the footer is added to the pod only after this method returns, so
                            // the change is in place when the footer is first laid out.
                            layoutParams.topMargin = podfooter_linearlayout_step_by_step_solution_pod_footer_mainlinearlayout_layout_marginTop;
                        }
                    }
                }

                // Buttons are appended in the order of the states array.
                customFlowLayout.addView(podStateButton);
            }
        }
    }

    /**
     * Finds and sets the title, then gives it a fixed width that leaves room for the progress bar.
     * For example, a 1080 px screen with 32 px title padding on each side and a 96 px bar with 8
     * px padding on each side gives 1080 - 64 - 96 - 16 = 904 px.
     */
    private void setPodTitle(String title) {
        titleView = (TextView) findViewById(R.id.pod_title);
        titleView.setText(title);
        // Sizing needs the progress bar and the fragment's activity. Without them the title keeps
        // its width from the layout.
        if (progressBar == null || queryFragment == null || queryFragment.getActivity() == null) {
            // View isn't fully initialized.
            return;
        }

        // The bar has not been laid out yet, so an unspecified measure makes it report its natural
        // width for the subtraction below.
        progressBar.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // FrameLayout params are used, so the title's parent in the pod layout is expected to be a
        // FrameLayout.
        ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(
                WolframAlphaApplication.getScreenWidth(queryFragment.getActivity()) - titleView.getPaddingStart() - titleView.getPaddingEnd()
                        - progressBar.getMeasuredWidth() - progressBar.getPaddingStart() - progressBar.getPaddingEnd(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(lp);
    }

    /**
     * An empty title adds nothing. A title is appended straight to this view, and because
     * populateSubpods calls this before adding the header and frame, it appears above them.
     */
    private void setSubpodTitle(WASubpod subpod) {
        WASubpodImpl subpodImpl = (WASubpodImpl) subpod;
        String title = subpodImpl.getTitle();
        if (title.length() > 0) {
            TextView subpodTitleView = (TextView) inflater.inflate(R.layout.subpod_title, this, false);

            subpodTitleView.setText(subpodImpl.getTitle());

            addView(subpodTitleView);
        }
    }

    /**
     * Walks the subpods by position. On the first pass each subpod gets either a new frame, with
     * its title, spinner header, frame, button footer and separator appended in that order, or a
     * -1 entry. On later passes a recorded frame is reused: image map buttons are added when
     * expanded and interactive, and removed when collapsed. For example, subpods A, B (requires
     * interactivity) and C first give entries [posA, -1, posC]. A second call skips B and updates
     * A and C in place.
     */
    public final void populateSubpods(WAPodImpl pod, boolean collapsed) {
        // Writes the flag back to the model, so a later bindPod reads the same expanded state
        // through isExpanded.
        pod.setExpanded(!collapsed);
        expanded = !collapsed;

        WASubpod[] subpods = pod.getSubpods();
        int numSubpods = subpods.length;

        for (int i = 0; i < numSubpods; ++i) {
            WASubpod subpod = subpods[i];
            SubpodView subpodView;

            // A -1 entry marks a subpod that was dropped on an earlier pass, so it is skipped
            // without being rebuilt.
            if (i < subpodViewIndices.size() && subpodViewIndices.get(i) < 0) {
                continue;
            }

            // A frame is reused only if an entry exists for this position and it points inside the
            // current child list. Otherwise the subpod goes through the build path below.
            if (i < subpodViewIndices.size() && subpodViewIndices.get(i) < getChildCount() && getChildAt(subpodViewIndices.get(i)) != null) {
                // update subpod view
                View v = getChildAt(((Integer) subpodViewIndices.get(i)).intValue());
                subpodView = (SubpodView) v.findViewById(R.id.subpod_view);
                if (subpodView != null) {
                    if (hasInteractiveSubpod && expanded) {
                        subpodView.addImageMapButtons(false);
                    } else if (!expanded) {
                        // Collapsing removes the image map buttons and bars the subpod view added.
                        for (View added : subpodView.getImageMapButtons()) subpodView.removeView(added);
                        for (View added : subpodView.getImageMapViews()) subpodView.removeView(added);
                        subpodView.getImageMapButtons().clear();
                        subpodView.getImageMapViews().clear();
                    }
                }
            } else {
                if (subpod != null) {
                    // A pending query is consumed by the first subpod that has no WAImage among
                    // its visitables. Such a subpod gets a -1 entry, and any subpod with an image
                    // continues to the normal build.
                    if (application.pendingQuery != null) {
                        Visitable[] v = ((WASubpodImpl) subpod).getVisitables();
                        int numVs = v.length;
                        boolean hasImage = false;
                        for (int j = 0; j < numVs; ++j) {
                            Visitable vi = v[j];
                            if (vi instanceof WAImage) {
                                hasImage = true;
                                break;
                            }
                        }

                        if (!hasImage) {
                            // subpod without image: show progress and load the pending step-by-step query instead
                            disableLinksView.setVisibility(GONE);
                            enableLinksView.setVisibility(GONE);

                            // The tint recolors the shared bar for step-by-step loading, replacing
                            // the recalculate color set in bindPod.
                            Drawable progressBarIndeterminateDrawable = progressBar.getIndeterminateDrawable();

                            DrawableCompat.setTint(progressBarIndeterminateDrawable,
                                    application.getColor(R.color.step_by_step_solution_podstate_progressbar_color));

                            // show pod state progress bar
                            progressBar.setVisibility(VISIBLE);

                            // While this flag is set, the link toggle update at the end of this
                            // method is skipped.
                            application.stepByStepLoading = true;

                            if (queryFragment != null) {
                                queryFragment.queryFromPodState(application.pendingQuery, 0);
                            }

                            // Clearing the query here keeps later subpods and later passes from
                            // firing it again.
                            application.pendingQuery = null;
                            subpodViewIndices.add(-1);
                            continue;
                        }
                    }

                    WASubpodImpl subpodImpl = (WASubpodImpl) subpod;

                    Visitable[] v = subpodImpl.getVisitables();
                    int numVs = v.length;

                    // subpods that require interactivity are not shown
                    boolean requiresInteractivity = false;
                    // A plain text equal to the requires_interactivity string drops the whole
                    // subpod. It gets no frame and a -1 index entry.
                    for (int j = 0; j < numVs; ++j) {
                        // The match is exact and case-sensitive against the localized string. Only
                        // plain-text visitables are checked.
                        if (v[j] instanceof WAPlainText) {
                            WAPlainTextImpl plainText = (WAPlainTextImpl) v[j];
                            Context context = WolframAlphaApplication.instance;
                            String requiresInteractivityText = context.getString(R.string.requires_interactivity);
                            if (plainText.getText().equals(requiresInteractivityText)) {
                                requiresInteractivity = true;
                                break;
                            }
                        }
                    }

                    if (requiresInteractivity) {
                        subpodViewIndices.add(-1);
                        continue;
                    }

                    // Inflated with this view as parent only for layout params and not attached.
                    // The frame joins the pod when the subpod view's parent is added below.
                    View subpodFrame = inflater.inflate(R.layout.subpod, this, false);

                    subpodView = (SubpodView) subpodFrame.findViewById(R.id.subpod_view);

                    setSubpodTitle(subpod);

                    WASubpodState[] subpodStates = subpodImpl.getStates();

                    // States with more than one text become spinners in a header above the frame,
                    // and the rest count as single actions for a footer below it. A subpod can
                    // have both. A state with texts such as two choices gets a spinner, while a
                    // state with one text gets a button.
                    boolean hasMultipleInputStates = false;
                    boolean hasSingleActionStates = false;

                    if (subpodStates != null) {
                        for (WASubpodState state : subpodStates) {
                            if (((WASubpodStateImpl) state).getTexts().length > 1) {
                                hasMultipleInputStates = true;
                            } else {
                                hasSingleActionStates = true;
                            }
                        }
                    }

                    if (hasMultipleInputStates) {
                        LinearLayout subpodHeader = (LinearLayout) inflater.inflate(R.layout.subpod_header, this, false);

                        CustomFlowLayout customFlowLayout = (CustomFlowLayout) subpodHeader.findViewById(R.id.subpodheader_button_frame);

                        int numStates = subpodStates.length;
                        for (int k = 0; k < numStates; ++k) {
                            WASubpodStateImpl state = (WASubpodStateImpl) subpodStates[k];
                            String[] texts = state.getTexts();

                            if (texts.length > 1) {
                                // Inflated without a parent. The spinner's parent, the spinner
                                // frame, is what goes into the flow layout.
                                View spinnerFrame = inflater.inflate(R.layout.subpodstate_spinner, null);
                                PodStateSpinner spinner = (PodStateSpinner) spinnerFrame.findViewById(R.id.subpodstate_spinner);
                                Context context = getContext();
                                ArrayAdapter<String> subpodStateAdapter = new ArrayAdapter<String>(context, R.layout.spinner_text, texts);
                                subpodStateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_text);

                                spinner.setAdapter(subpodStateAdapter);

                                // A negative selected index leaves the adapter's first item
                                // showing.
                                int selectedIndex = state.getSelectedIndex();
                                if (selectedIndex >= 0) {
                                    spinner.setSelection(selectedIndex);
                                }

                                WAPodStateImpl podState = state.getState();
                                pod.getTitle();
                                // The tag wraps the pod state behind the subpod state, not the
                                // subpod state itself. It has no text view or button bar, so both
                                // slots are null.
                                PodSelection podStateTag = new PodSelection(podState,
                                        podIndex,
                                        pod.getPodId(),
                                        progressBar,
                                        disableLinksView,
                                        enableLinksView,
                                        null,
                                        null);

                                spinner.setTag(podStateTag);
                                // The spinner is its own selection listener and reads its
                                // PodSelection.
                                spinner.setOnItemSelectedListener(spinner);

                                customFlowLayout.addView((View) spinner.getParent());
                            }
                        }

                        addView(subpodHeader);
                    }

                    ViewParent subpodViewParent = subpodView.getParent();
                    // This application reference is read later for the imageMapsDisabled check.
                    WolframAlphaApplication subpodApplication = subpodView.app;


                    // The recorded index below is found with indexOfChild(subpodFrame), so
                    // subpod_view must be a direct child of the inflated frame root for the lookup
                    // to match the view added here.
                    addView((View) subpodViewParent);

                    // Binding happens after the frame is attached to the pod.
                    subpodView.bindSubpod(subpodImpl, pod.getTitle(), pod.getPodId());

                    if (hasSingleActionStates) {
                        WASubpodState[] subpodStatesButton = subpodImpl.getStates();

                        View subpodFooter = inflater.inflate(R.layout.subpod_footer, this, false);

                        // Ids restart at this value for every subpod footer, so the first button
                        // of each footer gets 142.
                        int retryId = 142;

                        // One listener with action 6 serves every button in this subpod footer,
                        // while the pod footer uses action 0.
                        PodClickListener onClickListener = new PodClickListener(this, 6);

                        CustomFlowLayout customFlowLayout = (CustomFlowLayout) subpodFooter.findViewById(R.id.subpodstate_button_frame);

                        int numStates = subpodStatesButton.length;
                        for (int k = 0; k < numStates; ++k) {
                            WASubpodStateImpl state = (WASubpodStateImpl) subpodStatesButton[k];
                            String[] texts = state.getTexts();

                            if (texts.length == 1) {
                                String text = texts[0];

                                View podStateButton = inflater.inflate(R.layout.podstate_progress_bar_button, null);

                                TextView podStateTextView = (TextView) podStateButton.findViewById(R.id.podstate_text);
                                podStateTextView.setText(text);

                                WAPodStateImpl podState = state.getState();
                                pod.getTitle();
                                PodSelection podStateTag = new PodSelection(podState,
                                        podIndex,
                                        pod.getPodId(),
                                        progressBar,
                                        disableLinksView,
                                        enableLinksView,
                                        podStateTextView,
                                        (ProgressBar) podStateButton.findViewById(R.id.podstate_progressbar));

                                podStateButton.setTag(podStateTag);
                                podStateButton.setId(retryId++);

                                ((ViewGroup) podStateTextView.getParent()).setOnClickListener(onClickListener);

                                customFlowLayout.addView(podStateButton);
                            }
                        }
                        addView(subpodFooter);

                        // A separator follows only a subpod that got a footer, and never the last
                        // subpod.
                        if (i < numSubpods - 1) {
                            View subpodSeparator = inflater.inflate(R.layout.subpod_separator, this, false);
                            addView(subpodSeparator);
                        }
                    }

                    // Once set, the flag stays true for the rest of this pass and for later
                    // passes.
                    if (!hasInteractiveSubpod && subpodView.hasImageMap &&
                            !subpodApplication.imageMapsDisabled) {
                        hasInteractiveSubpod = true;
                    }

                    // Records the frame's child position after the title and header were appended.
                    // For example, if the pod had two children and the subpod had a title, the
                    // title lands at 2 and the frame at 3, so 3 is stored.
                    subpodViewIndices.add(indexOfChild(subpodFrame));

                    // When expanded and interactive, the subpod is shown normally, and the map
                    // form is shown too only if this subpod has an image map and maps are enabled.
                    if (hasInteractiveSubpod && expanded) {
                        subpodView.showSubpod(subpod, pod.getTitle(), pod.getPodId());
                        if (subpodView.hasImageMap && !subpodApplication.imageMapsDisabled) {
                            subpodView.showSubpodWithMaps(subpod, pod.getTitle(), pod.getPodId(), false);
                        }
                    }

                    if (!expanded) {
                        subpodView.showSubpod(subpod, pod.getTitle(), pod.getPodId());
                    }
                }
            }
        }

        // A collapsed pod shows the enable toggle and an expanded one shows the disable toggle.
        // Pods with no interactive subpod leave both as the layout set them.
        if (!application.stepByStepLoading && hasInteractiveSubpod) {
            disableLinksView.setVisibility(collapsed ? GONE : VISIBLE);
            enableLinksView.setVisibility(collapsed ? VISIBLE : GONE);
        }
    }

    /**
     * Inflates a footer button, fills it from a drawable or a label, tags it with the caller's
     * data and appends it to the footer. A nonzero drawable wins over the label. When both ids are
     * zero the caller must set the text itself. The click action number is chosen from the ids:
     * play and pause give 1, info 2, the four label buttons 3, map 4, and no ids 5. Any other
     * combination gets a null listener. No listener is set at all when queryFragment is null.
     */
    public final View addFooterButton(int layoutId, LinearLayout footer, int drawableId, int labelId, Object data) {
        View buttonView = inflater.inflate(layoutId, footer, false);

        if (drawableId != 0) {
            // With a nonzero drawable the layout must inflate to an ImageButton, and with only a
            // label it must inflate to a Button, or the cast fails.
            ImageView imageView = (ImageButton) buttonView;
            Context context = getContext();
            imageView.setImageDrawable(context.getDrawable(drawableId));
        } else if (labelId != 0) {
            Button button = (Button) buttonView;
            button.setText(application.getStringRes(getContext(), labelId));
        }

        // The tag carries whatever the caller passes, here a sound, an InfoButtonData, parsed map
        // data or a link element.
        buttonView.setTag(data);

        if (queryFragment != null) {
            OnClickListener onClickListener;

            // the second argument selects the click action of the listener
            if (drawableId == R.drawable.pod_music_play_button_vector_drawable || drawableId == R.drawable.pod_music_pause_button_vector_drawable) {
                onClickListener = new PodClickListener(this, 1);
            } else if (drawableId == R.drawable.info_button_selector) {
                onClickListener = new PodClickListener(this, 2);
            } else if ((labelId == R.string.units_view_label || labelId == R.string.definitionsandnotes_view_label ||
                    labelId == R.string.definitions_view_label || labelId == R.string.notes_view_label)) {
                onClickListener = new PodClickListener(this, 3);
            } else if (drawableId == R.drawable.map_button_selector) {
                onClickListener = new PodClickListener(this, 4);
            } else if (drawableId == 0 && labelId == 0) {
                onClickListener = new PodClickListener(this, 5);
            } else {
                onClickListener = null;
            }

            buttonView.setOnClickListener(onClickListener);
        }

        footer.addView(buttonView);

        return buttonView;
    }

    /**
     * Order matters here. The progress bar is found and tinted before the title is sized, because
     * setPodTitle measures it, and the link toggles are found before the header and subpods, which
     * put them into PodSelection tags. A pod with an error only gets its title and a visible
     * progress bar. Otherwise the header, subpods and footer follow.
     */
    public final void bindPod(WAPod pod, int podIndex) {
        this.pod = pod;
        this.podIndex = podIndex;

        // Every later step that builds a PodSelection, and setPodTitle, needs this bar in place
        // first.
        progressBar = (ProgressBar) findViewById(R.id.podstate_progressbar);

        Drawable progressBarIndeterminateDrawable = progressBar.getIndeterminateDrawable();

        DrawableCompat.setTint(progressBarIndeterminateDrawable, application.getColor(R.color.recalculate_pod_spinner_color));

        WAPodImpl podImpl = (WAPodImpl) pod;

        setPodTitle(podImpl.getTitle());

        if (podImpl.getError() == null) {
            WAPodState[] states = podImpl.getStates();
            WAInfo[] infos = podImpl.getInfos();
            WADefinition[] definitions = podImpl.getDefinitions();
            WANote[] notes = podImpl.getNotes();
            WASound[] sounds = podImpl.getSounds();

            // These must be set before the header spinners and populateSubpods, which store or
            // toggle them.
            disableLinksView = (ImageView) findViewById(R.id.pod_links_disable);
            enableLinksView = (ImageView) findViewById(R.id.pod_links_enable);

            boolean hasMultipleInputStates = false;
            boolean hasSingleActionStates = false;
            // Same split as for subpods: states with more than one text go to the spinner header,
            // and all others count as single actions for the footer.
            for (WAPodState state : states) {
                if (((WAPodStateImpl) state).getTexts().length > 1) {
                    hasMultipleInputStates = true;
                } else {
                    hasSingleActionStates = true;
                }
            }

            // support for the spinner widget

            if (hasMultipleInputStates) {
                LinearLayout podHeader = (LinearLayout) inflater.inflate(R.layout.pod_header, this, false);

                CustomFlowLayout customFlowLayout = (CustomFlowLayout) podHeader.findViewById(R.id.podheader_button_frame);

                int numStates = states.length;
                for (int i = 0; i < numStates; ++i) {
                    WAPodStateImpl state = (WAPodStateImpl) states[i];
                    String[] texts = state.getTexts();
                    // The adapter gets its own copy of the texts array, not the state's array.
                    String[] textsStripped = new String[texts.length];
                    for (int stripped = 0; stripped < texts.length; stripped++) {
                        textsStripped[stripped] = texts[stripped];
                    }

                    int length = textsStripped.length;
                    if (length > 1) {
                        View spinnerFrame = inflater.inflate(R.layout.podstate_spinner, null);

                        PodStateSpinner spinner = (PodStateSpinner) spinnerFrame.findViewById(R.id.podstate_spinner);

                        Context context = getContext();
                        ArrayAdapter<String> podStateAdapter = new ArrayAdapter<String>(context, R.layout.spinner_text, textsStripped);
                        podStateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_text);

                        spinner.setAdapter(podStateAdapter);

                        int selectedIndex = state.getSelectedIndex();
                        if (selectedIndex >= 0) {
                            spinner.setSelection(selectedIndex);
                        }

                        podImpl.getTitle();
                        // Unlike subpod spinners, this tag wraps the pod state directly.
                        PodSelection podStateTag = new PodSelection(state, podIndex, podImpl.getPodId(), progressBar, disableLinksView,
                                enableLinksView, null, null);

                        spinner.setTag(podStateTag);
                        spinner.setOnItemSelectedListener(spinner);

                        customFlowLayout.addView((View) spinner.getParent());
                    }
                }

                addView(podHeader);
            }


            // The collapsed flag comes from the model. populateSubpods writes it back, so a rebind
            // keeps the same state.
            boolean collapsed = !podImpl.isExpanded();

            populateSubpods(podImpl, collapsed);

            // The toggle listeners are set after populateSubpods has already chosen which toggle
            // is visible.
            disableLinksView.setOnClickListener(new PodLinksClickListener(this, podImpl, 0));

            enableLinksView.setOnClickListener(new PodLinksClickListener(this, podImpl, 1));

            LinearLayout podFooter;

            // A footer is built only when definitions and notes are non-null and there is at least
            // one single-action state, info, sound, definition or note. infos and sounds are then
            // read without a null check, so they must be non-null whenever the other two are.
            boolean hasCandyOrActions = definitions != null && notes != null
                    && (hasSingleActionStates || infos.length > 0 || sounds.length > 0 || definitions.length > 0 || notes.length > 0);

            if (hasCandyOrActions) {
                podFooter = (LinearLayout) inflater.inflate(R.layout.pod_footer, this, false);

                // Only the first sound is offered, and only when its URL is not empty.
                if (sounds.length > 0 && ((WASoundImpl) sounds[0]).getUrl().length() > 0) {
                    addFooterButton(R.layout.podstate_imagebutton, podFooter, R.drawable.pod_music_play_button_vector_drawable, 0, sounds[0]);
                }

                if (infos.length > 0) {
                    View preCreatedFooterView = null;
                    // A specialised button replaces the info button only for exactly one info with
                    // no definitions or notes, empty info text and a single content element. A
                    // WAUnits element gives a units label button with action 3. A link titled with
                    // the satellite string gives a map button with action 4. Any other link gives
                    // a plain button showing the link title. For example, an info with text "kg"
                    // falls through to the info button instead.
                    if (infos.length == 1 && definitions.length == 0 && notes.length == 0) {
                        WAInfo info = infos[0];
                        if (info != null) {
                            WAInfoImpl infoImpl = (WAInfoImpl) infos[0];

                            if (infoImpl.getContentElements() != null && infoImpl.getText() != null && infoImpl.getContentElements().length == 1
                                    && "".equals(infoImpl.getText())) {
                                Visitable contentElement = infoImpl.getContentElements()[0];
                                if (contentElement instanceof WAUnits) {
                                    String title = ((WAPodImpl) pod).getTitle();
                                    preCreatedFooterView = addFooterButton(R.layout.podstate_button, podFooter, 0, R.string.units_view_label,
                                            new InfoButtonData(title, ""));
                                } else if (contentElement instanceof WALink) {
                                    String mapPodSubpodTitle = getContext().getString(R.string.satellite_image);
                                    WALinkImpl linkImpl = (WALinkImpl) ((WALink) contentElement);
                                    // The link title is compared exactly with the localized
                                    // satellite image string.
                                    if (mapPodSubpodTitle.equals(linkImpl.getTitle())) {
                                        preCreatedFooterView = addFooterButton(R.layout.podstate_imagebutton, podFooter, R.drawable.map_button_selector, 0,
                                                MapFragment.parseMapData(linkImpl.getTitle(), linkImpl.getUrl()));
                                    } else {
                                        preCreatedFooterView = addFooterButton(R.layout.podstate_button, podFooter, 0, 0, contentElement);
                                        // Both ids were zero, so the button got action 5 and no
                                        // label. The link title is set here instead.
                                        Button button = (Button) preCreatedFooterView;
                                        button.setText(linkImpl.getTitle());
                                    }
                                }
                            }
                        }
                    }

                    // info button view has not been created yet
                    if (preCreatedFooterView == null) {
                        String podTitle = ((WAPodImpl) pod).getTitle();
                        addFooterButton(R.layout.podstate_imagebutton, podFooter, R.drawable.info_button_selector, 0, new InfoButtonData(podTitle, ""));
                    }
                } else {
                    // Definition and note buttons appear only when there are no infos. Having both
                    // gives one combined button, and having only one kind gives a button for that
                    // kind.
                    if (definitions.length > 0 || notes.length > 0) {
                        if (definitions.length > 0 && notes.length > 0) {
                            String podTitle = ((WAPodImpl) pod).getTitle();
                            String notesTitle = getContext().getString(R.string.definitionsandnotes_view_label);
                            addFooterButton(R.layout.podstate_button, podFooter, 0, R.string.definitionsandnotes_view_label, new InfoButtonData(podTitle, notesTitle));
                        } else {
                            if (definitions.length > 0) {
                                String podTitle = ((WAPodImpl) pod).getTitle();
                                String definitionTitle = getContext().getString(R.string.definitions_view_label);
                                addFooterButton(R.layout.podstate_button, podFooter, 0, R.string.definitions_view_label, new InfoButtonData(podTitle, definitionTitle));
                            }
                            if (notes.length > 0) {
                                String podTitle = ((WAPodImpl) pod).getTitle();
                                String notesTitle = getContext().getString(R.string.notes_view_label);
                                addFooterButton(R.layout.podstate_button, podFooter, 0, R.string.notes_view_label, new InfoButtonData(podTitle, notesTitle));
                            }
                        }
                    }
                }

                // One listener with action 0 serves every pod state button.
                OnClickListener onClickListener = new PodClickListener(this, 0);
                podImpl.getTitle();
                // The title view is passed so that step-by-step labels can restyle the pod title.
                addPodStateButtons(inflater, states, podIndex, podImpl.getPodId(), progressBar, disableLinksView,
                        enableLinksView, onClickListener, podFooter, titleView);

                // The footer is appended last, after every subpod frame.
                addView(podFooter);
            }
        } else {
            // An error pod gets no toggles, header, subpods or footer. Only the title and the
            // visible bar remain.
            progressBar.setVisibility(VISIBLE);
        }
    }
}
