/*
 * Opens the full-screen image viewer activity for a list of image URLs, starting at the given
 * index. It returns after only logging when the list is null or empty, or when the index is past
 * its end.
 */
package com.elviro.annetconsultation.engine;

import android.content.Intent;
import android.os.Bundle;

import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.addremoterounds.AddRemoteRoundsActivity;
import com.elviro.annetconsultation.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：大图浏览导航器
 */
public class BigImageNavigator {
  public static void openBigImage(List<String> urlList, int position, AddRemoteRoundsActivity context) {
    if (urlList == null || urlList.size() < 1) {
      Logger.logInfo(BigImageNavigator.class, "goToBigImageView ---- urlList == null || urlList.size() < 1");
      return;
    }

    // Only the upper bound is checked here. For example, a list of 3 accepts positions up to 2.
    if (position >= urlList.size()) {
      Logger.logInfo(BigImageNavigator.class, "goToBigImageView ---- position >= urlList.size()");
      return;
    }

    Intent intent = new Intent(context, ChatBigImgActivity.class);
    Bundle bundle = new Bundle();
    // The list is copied into an ArrayList because Bundle.putStringArrayList takes that concrete
    // type. The URLs and start index travel under the keys imgUrl and position.
    bundle.putStringArrayList("imgUrl", new ArrayList<>(urlList));
    bundle.putInt("position", position);
    intent.putExtras(bundle);
    context.startActivity(intent);
  }
}
