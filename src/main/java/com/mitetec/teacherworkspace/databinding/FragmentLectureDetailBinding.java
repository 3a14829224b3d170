package com.mitetec.teacherworkspace.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mitetec.teacherworkspace.R;

/**
 * The binding of fragment_lecture_detail.xml, written by hand as the data-binding compiler would make it
 * (that compiler is not served here): one field per view with an id.
 */
public class FragmentLectureDetailBinding {
    private final View root;
    private LifecycleOwner lifecycleOwner;
    public final androidx.appcompat.widget.Toolbar toolbar;
    public final ProgressBar loadingLecture;
    public final ScrollView lytData;
    public final LinearLayout lytErrorLecture;
    public final TextView tvLectureType;
    public final TextInputLayout lytVendor;
    public final TextInputEditText tvVendor;
    public final TextInputLayout lytCourse;
    public final TextInputEditText tvCourse;
    public final TextInputLayout lytChapter;
    public final TextInputEditText tvChapter;
    public final TextInputLayout lytSession;
    public final TextInputEditText tvSession;
    public final LinearLayout lytCbIncludeOtherSections;
    public final CheckBox cbIncludeOtherSections;
    public final TextView sectionIncludeInfoText;
    public final RecyclerView sectionListRecyclerView;
    public final RadioGroup lytResolutions;
    public final LinearLayout conductTrailLectureLayout;
    public final CheckBox cbConductTrialLecture;
    public final TextInputLayout lytDate;
    public final TextInputEditText tvDate;
    public final LinearLayout lytLectureTime;
    public final TextInputLayout lytStartTime;
    public final TextInputEditText tvStartTime;
    public final TextInputLayout lytEndTime;
    public final TextInputEditText tvEndTime;
    public final TextView tvLectureNote;
    public final TextView tvLectureWarning;
    public final Button tvStart;
    public final Button tvSchedule;
    public final Button tvSignInWithGoogle;
    public final Button tvSignInWithZoom;
    public final Button tvSignInWithMicrosoft;
    public final Button tvCancel;

    private FragmentLectureDetailBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        loadingLecture = root.findViewById(R.id.loadingLecture);
        lytData = root.findViewById(R.id.lytData);
        lytErrorLecture = root.findViewById(R.id.lytErrorLecture);
        tvLectureType = root.findViewById(R.id.tvLectureType);
        lytVendor = root.findViewById(R.id.lytVendor);
        tvVendor = root.findViewById(R.id.tvVendor);
        lytCourse = root.findViewById(R.id.lytCourse);
        tvCourse = root.findViewById(R.id.tvCourse);
        lytChapter = root.findViewById(R.id.lytChapter);
        tvChapter = root.findViewById(R.id.tvChapter);
        lytSession = root.findViewById(R.id.lytSession);
        tvSession = root.findViewById(R.id.tvSession);
        lytCbIncludeOtherSections = root.findViewById(R.id.lytCbIncludeOtherSections);
        cbIncludeOtherSections = root.findViewById(R.id.cbIncludeOtherSections);
        sectionIncludeInfoText = root.findViewById(R.id.sectionIncludeInfoText);
        sectionListRecyclerView = root.findViewById(R.id.sectionListRecyclerView);
        lytResolutions = root.findViewById(R.id.lytResolutions);
        conductTrailLectureLayout = root.findViewById(R.id.conductTrailLectureLayout);
        cbConductTrialLecture = root.findViewById(R.id.cbConductTrialLecture);
        lytDate = root.findViewById(R.id.lytDate);
        tvDate = root.findViewById(R.id.tvDate);
        lytLectureTime = root.findViewById(R.id.lytLectureTime);
        lytStartTime = root.findViewById(R.id.lytStartTime);
        tvStartTime = root.findViewById(R.id.tvStartTime);
        lytEndTime = root.findViewById(R.id.lytEndTime);
        tvEndTime = root.findViewById(R.id.tvEndTime);
        tvLectureNote = root.findViewById(R.id.tvLectureNote);
        tvLectureWarning = root.findViewById(R.id.tvLectureWarning);
        tvStart = root.findViewById(R.id.tvStart);
        tvSchedule = root.findViewById(R.id.tvSchedule);
        tvSignInWithGoogle = root.findViewById(R.id.tvSignInWithGoogle);
        tvSignInWithZoom = root.findViewById(R.id.tvSignInWithZoom);
        tvSignInWithMicrosoft = root.findViewById(R.id.tvSignInWithMicrosoft);
        tvCancel = root.findViewById(R.id.tvCancel);
    }

    public static FragmentLectureDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentLectureDetailBinding(inflater.inflate(R.layout.fragment_lecture_detail, parent, attachToParent));
    }

    public View getRoot() {
        return root;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }
}
