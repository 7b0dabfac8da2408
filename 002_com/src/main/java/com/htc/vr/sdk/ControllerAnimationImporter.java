/*
 * Parses a JSON array of controller animation nodes, given as raw bytes, into a list of NodeData
 * records held in mAnimationData. All the work happens in the constructor. Each array element
 * yields a name, a type, an AlsoEffect value, a required origin pose and five optional poses read
 * through getNodePose, which falls back to a copy of the origin when a pose is absent. NodePose
 * stores position, rotation and scale as three-float arrays and copies values into its own arrays.
 * Any parse failure leaves mAnimationData null, so callers must check it before use.
 */
package com.htc.vr.sdk;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The controller animation utility for importing exported animation json file */
public class ControllerAnimationImporter {
  private final String TAG = "JavaControllerAnimationImporter";

  /** The class of node pose data */
  public class NodePose {
    /** Node pose data - position x(float), y(float), z(float) */
    public float[] mPosition = {0.0f, 0.0f, 0.0f};
    /** Node pose data - rotation x(float), y(float), z(float) */
    public float[] mRotation = {0.0f, 0.0f, 0.0f};
    /** Node pose data - scale x(float), y(float), z(float) */
    public float[] mScale = {0.0f, 0.0f, 0.0f};

    public String toString() {
      return String.format(
          "Pos(%f, %f, %f), Rot(%f, %f, %f), Scale(%f, %f, %f)",
          mPosition[0],
          mPosition[1],
          mPosition[2],
          mRotation[0],
          mRotation[1],
          mRotation[2],
          mScale[0],
          mScale[1],
          mScale[2]);
    }

    /**
     * Copies element by element into this pose's own arrays, so later changes to iPose do not show
     * up here.
     */
    public void assigned(NodePose iPose) {
      mPosition[0] = iPose.mPosition[0];
      mPosition[1] = iPose.mPosition[1];
      mPosition[2] = iPose.mPosition[2];

      mRotation[0] = iPose.mRotation[0];
      mRotation[1] = iPose.mRotation[1];
      mRotation[2] = iPose.mRotation[2];

      mScale[0] = iPose.mScale[0];
      mScale[1] = iPose.mScale[1];
      mScale[2] = iPose.mScale[2];
    }

    /**
     * Each object needs numeric x, y and z keys. getDouble throws JSONException when one is
     * missing or not numeric, and each value is narrowed from double to float.
     */
    public void assigned(JSONObject iPosObj, JSONObject iRotObj, JSONObject iScaleObj)
        throws JSONException {
      mPosition[0] = (float) iPosObj.getDouble("x");
      mPosition[1] = (float) iPosObj.getDouble("y");
      mPosition[2] = (float) iPosObj.getDouble("z");

      mRotation[0] = (float) iRotObj.getDouble("x");
      mRotation[1] = (float) iRotObj.getDouble("y");
      mRotation[2] = (float) iRotObj.getDouble("z");

      mScale[0] = (float) iScaleObj.getDouble("x");
      mScale[1] = (float) iScaleObj.getDouble("y");
      mScale[2] = (float) iScaleObj.getDouble("z");
    }
  }

  /** The class of animation data */
  public class NodeData {
    /** The name of this node */
    public String mName = "";
    /** The type of node key */
    public int mType = 0;

    /** The "AlsoEffect" value of this node, 0 as a default */
    public int mIsAlsoEffect = 0;
    /** The origin pose of this node */
    public NodePose mOriginPose = null;
    /** The pressed pose of this node */
    public NodePose mPressedPose = null;
    /** The min x-axis pose of this node */
    public NodePose mMinXPose = null;
    /** The max x-axis pose of this node */
    public NodePose mMaxXPose = null;
    /** The min y-axis pose of this node */
    public NodePose mMinYPose = null;
    /** The max y-axis pose of this node */
    public NodePose mMaxYPose = null;

    /**
     * Prints all six poses when an origin is present; the constructor fills the other five through
     * getNodePose right after it sets the origin.
     */
    public String toString() {

      String szInfo;
      if (mOriginPose != null) {
        szInfo = String.format("Node %s : T(%d)\n", mName, mType);
        szInfo += "   Origin : " + mOriginPose.toString() + "\n";
        szInfo += "   Pressed : " + mPressedPose.toString() + "\n";
        szInfo += "   MinX : " + mMinXPose.toString() + "\n";
        szInfo += "   MaxX : " + mMaxXPose.toString() + "\n";
        szInfo += "   MinY : " + mMinYPose.toString() + "\n";
        szInfo += "   MaxY : " + mMaxYPose.toString();
      } else {
        szInfo = String.format("Node %s : T(%d) no origin pose. ", mName, mType);
      }

      return szInfo;
    }
  }

  /**
   * Null when the input is null, the array is empty or any element fails to parse. Otherwise it
   * holds one entry per array element, in array order.
   */
  public ArrayList<NodeData> mAnimationData = null;

  /**
   * Import animation file and parse it to data array
   *
   * @param iJsonFile The bytes array of the json file
   */
  public ControllerAnimationImporter(byte[] iJsonFile) {
    try {
      Log.d(TAG, "Import animation data.");
      if (iJsonFile != null) {
        // Decodes the bytes with the platform default charset before parsing.
        String jsonData = new String(iJsonFile);

        // The top level must be a JSON array; anything else throws and ends in the handler below.
        JSONArray jsonArray = new JSONArray(jsonData);
        if (jsonArray.length() > 0) {
          mAnimationData = new ArrayList<>();

          for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject jsonComp = jsonArray.getJSONObject(i);
            if (jsonComp != null) {
              NodeData singleData = new NodeData();

              // Name, Type and AlsoEffect are all required. A missing key throws JSONException,
              // which discards every node parsed so far, not just this one.
              singleData.mName = jsonComp.getString("Name");
              singleData.mType = jsonComp.getInt("Type");
              singleData.mIsAlsoEffect = jsonComp.getInt("AlsoEffect");

              // Origin and its Position, Rotation and Scale children are required; getJSONObject
              // throws when a key is absent.
              JSONObject jsonOrigin = jsonComp.getJSONObject("Origin");
              if (jsonOrigin == null) {
                Log.e(TAG, "No Origin Pose in comp(" + i + ").");
                throw new Exception("Exception - No Origin Pose");
              }

              JSONObject jsonPos = jsonOrigin.getJSONObject("Position");
              JSONObject jsonRot = jsonOrigin.getJSONObject("Rotation");
              JSONObject jsonScal = jsonOrigin.getJSONObject("Scale");

              if (jsonPos == null || jsonRot == null || jsonScal == null) {
                Log.e(
                    TAG,
                    "Parse comp("
                        + i
                        + ")'s origin trans failure."
                        + " null("
                        + (jsonPos != null)
                        + ","
                        + (jsonRot != null)
                        + ","
                        + (jsonScal != null)
                        + ")");
                throw new Exception("Exception - No Origin Pose");
              }
              singleData.mOriginPose = new NodePose();
              singleData.mOriginPose.assigned(jsonPos, jsonRot, jsonScal);

              // The origin pose is passed as the fallback, so a node that has only an Origin ends
              // up with five independent copies of it.
              singleData.mPressedPose = getNodePose(jsonComp, singleData.mOriginPose, "Pressed");
              singleData.mMinXPose = getNodePose(jsonComp, singleData.mOriginPose, "MinX");
              singleData.mMaxXPose = getNodePose(jsonComp, singleData.mOriginPose, "MaxX");
              singleData.mMinYPose = getNodePose(jsonComp, singleData.mOriginPose, "MinY");
              singleData.mMaxYPose = getNodePose(jsonComp, singleData.mOriginPose, "MaxY");

              mAnimationData.add(singleData);
            } else {
              Log.e(TAG, "Array(" + i + ") is null comp.");
            }
          }
        } else {
          Log.e(TAG, "Array length is 0.");
        }
      } else {
        Log.e(TAG, "iJsonFile is null.");
      }
    } catch (Exception e) {
      // One handler covers the whole loop, so a single bad element gives null rather than a
      // partial list.
      Log.e(TAG, "[BLI] Exception fail: " + e + ", mAnimationData clear to null");
      mAnimationData = null;
    }
  }

  /**
   * Needs mAnimationData to be non-null; it logs one line per node.
   */
  private void debugLog() {
    Log.d(TAG, "Animation data : \n");
    for (int i = 0; i < mAnimationData.size(); i++) {
      Log.d(TAG, String.format("\t%s.", mAnimationData.get(i).toString()));
    }
  }

  /**
   * Returns a new pose filled from iCompObj[iPoseName] when that key exists, otherwise a copy of
   * iDefaultPose. If the key exists but lacks Position, Rotation or Scale, getJSONObject throws
   * and the exception propagates to the constructor's handler. For example, a component with
   * Origin and Pressed but no MinX gets a MinX equal to Origin's values.
   */
  private NodePose getNodePose(JSONObject iCompObj, NodePose iDefaultPose, String iPoseName)
      throws JSONException {
    NodePose result = new NodePose();

    // The has() check stops an absent pose from throwing, which is what makes the five extra poses
    // optional while Origin is not.
    JSONObject jsonPose = iCompObj.has(iPoseName) ? iCompObj.getJSONObject(iPoseName) : null;
    if (jsonPose != null) {
      JSONObject jsonPos = jsonPose.getJSONObject("Position");
      JSONObject jsonRot = jsonPose.getJSONObject("Rotation");
      JSONObject jsonScal = jsonPose.getJSONObject("Scale");
      if (jsonPos != null && jsonRot != null && jsonScal != null) {
        result.assigned(jsonPos, jsonRot, jsonScal);
      } else {
        Log.e(
            TAG,
            "Parse comp "
                + iPoseName
                + " trans failure."
                + " null("
                + (jsonPos != null)
                + ","
                + (jsonRot != null)
                + ","
                + (jsonScal != null)
                + ")");
        result.assigned(iDefaultPose);
      }
    } else {
      result.assigned(iDefaultPose);
    }
    return result;
  }
}
