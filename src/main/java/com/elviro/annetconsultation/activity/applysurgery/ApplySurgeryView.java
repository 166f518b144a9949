package com.elviro.annetconsultation.activity.applysurgery;

import com.elviro.annetconsultation.fragment.dialogfragment.SimpleEditListDialogFragment;
import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;
import com.elviro.annetconsultation.mvp.MvpView;

// 申请手术View层
interface ApplySurgeryView extends SimpleEditListDialogFragment.OnEditListener,
        StringSimpleListDialogFragment.OnStringSelectedListener, MvpView {

}
