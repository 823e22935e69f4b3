/*
 * Frees view drawing memory by swapping each view's render node for a wrapper around one shared
 * blank native node. On API 29 and above, the constructor uses reflection to find the view's node
 * field, the node's native-handle field and a handle-taking constructor. It then creates the blank
 * node and passes its handle and the canvas draw method to native init. reclaimView walks a tree
 * children first and returns how many views received the blank node.
 */
package com.bytedance.common.jato.memory.LeakRepair;

import android.graphics.RecordingCanvas;
import android.graphics.RenderNode;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.jato.memory.LeakRepair.debug.LeakDebugInfo;
import com.bytedance.common.jato.util.ReflectUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * 回收RenderNode内存
 */
public class RenderNodeReclaimer {

  static {
    // Loaded at class initialization, before the constructor can call native init.
    System.loadLibrary("jato");
  }

  private static RenderNodeReclaimer sInstance = null;

  public static synchronized RenderNodeReclaimer getInstance() {
    if (sInstance == null) {
      sInstance = new RenderNodeReclaimer();
    }
    return sInstance;
  }

  /**
   * Kept for the reclaimer's lifetime; its native handle is what every replacement node wraps.
   */
  private RenderNode replacementNode;
  private Field viewRenderNodeField;
  private Field nativeRenderNodeField;
  private Method nIsValidMethod;
  private Method drawRenderNodeMethod;
  private Constructor<RenderNode> renderNodeConstructor;
  /**
   * 0 means initialization did not complete, and every reclaim method returns early.
   */
  private long nativeHandle;

  /**
   * Below API 29 nothing is looked up and nativeHandle stays 0, so every reclaim call returns 0.
   * nativeHandle is set only when every lookup succeeded and native init accepts the blank node's
   * handle.
   */
  private RenderNodeReclaimer() {
    if (Build.VERSION.SDK_INT < 29) {
      return;
    }
    long blankRenderNodeHandle = -1;
    try {
      viewRenderNodeField = ReflectUtil.findField(View.class, "mRenderNode");
      viewRenderNodeField.setAccessible(true);

      nativeRenderNodeField = ReflectUtil.findField(RenderNode.class, "mNativeRenderNode");
      nativeRenderNodeField.setAccessible(true);

      nIsValidMethod = ReflectUtil.findMethod(RenderNode.class, "nIsValid", long.class);
      nIsValidMethod.setAccessible(true);

      renderNodeConstructor = RenderNode.class.getDeclaredConstructor(long.class);
      renderNodeConstructor.setAccessible(true);

      replacementNode = new RenderNode("ReplaceEmptyNode");
      blankRenderNodeHandle = (long) nativeRenderNodeField.get(replacementNode);

      drawRenderNodeMethod = ReflectUtil.findMethod(RecordingCanvas.class, "nDrawRenderNode", long.class, long.class);
      drawRenderNodeMethod.setAccessible(true);
    } catch (Exception e) {
      e.printStackTrace();
      // Forcing 0 skips native init whenever any reflective lookup failed.
      blankRenderNodeHandle = 0;
    }
    if (blankRenderNodeHandle != 0 && nativeInitRenderNodeReclaim(blankRenderNodeHandle, drawRenderNodeMethod, LeakRepairer.debugEnabled)) {
      nativeHandle = blankRenderNodeHandle;
    }
  }

  private static native boolean nativeInitRenderNodeReclaim(long blankRenderNodeHandle, Method drawRenderNodeMethod, boolean debug);

  private boolean isInitialized() {
    return nativeHandle != 0;
  }

  /**
   * Example: a group with two leaf children, each holding its own node, returns 3. A second call
   * on the same tree returns 0, since every node already carries the blank handle.
   */
  public int reclaimView(View rootView, String activityName) {
    if (!isInitialized() || rootView == null) {
      return 0;
    }

    int cnt = 0;
    if (rootView instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) rootView;
      int nodeCnt = 0;
      for (int i = 0; i < viewGroup.getChildCount(); i++){
        View child = viewGroup.getChildAt(i);
        nodeCnt += reclaimView(child, activityName);
      }
      cnt += nodeCnt;
    }
    cnt += reclaimNode(rootView, activityName);
    return cnt;
  }

  private int reclaimNode(View view, String activityName) {
    if (!isInitialized() || view == null) {
      return 0;
    }

    int result = 0;
    try {
      RenderNode node = (RenderNode) viewRenderNodeField.get(view);
      long nodeHandle = (long) nativeRenderNodeField.get(node);
      // A node whose handle equals the blank one was already replaced; skipping it avoids wrapping
      // it twice.
      boolean isValid = nodeHandle != nativeHandle;
      if (isValid) {
        if (replaceRenderNode(view)) {
          result += 1;
        }
      }

      // Debug records are added for every visited view, replaced or not, tagged with the caller's
      // label.
      if (LeakRepairer.debugEnabled) {
        LeakDebugInfo.LeakDebugRecord record = new LeakDebugInfo.LeakDebugRecord();
        record.className = view.getClass().getName();
        record.viewId = view.getId();
        record.height = view.getHeight();
        record.width = view.getWidth();
        record.top = view.getTop();
        record.left = view.getLeft();
        record.renderNodeHandle = nodeHandle;
        record.label = activityName;
        LeakReclaimManager.getInstance().getDebugInfo().addRecord(record);

        if (!isValid) {
          Log.e(LeakRepairer.LOG_TAG, "view has been reclaimed: " + record.className);
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  private boolean replaceRenderNode(View view) {
    if (!isInitialized() || view == null) {
      return false;
    }
    try {
      // Every replaced view gets its own Java wrapper, but all of them share the single blank
      // native node.
      RenderNode newNode = renderNodeConstructor.newInstance(nativeHandle);
      viewRenderNodeField.set(view, newNode);
      return true;
    } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
      Log.e(LeakRepairer.LOG_TAG, " replaceRenderNode error!! " + e.getMessage());
      return false;
    }
  }

}
