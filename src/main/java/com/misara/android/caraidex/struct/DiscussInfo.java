/*
 * Holds one user comment with its score, author and time, filled from JSON.
 */
package com.misara.android.caraidex.struct;

import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussInfo
{
    public String CommentContent;//评论内容
    public float Score;
    public String UserID;
    public String NickName;
    public double CommentTime;

    public String getHead()
    {
        // Uses the nickname when it is present, otherwise the last four characters of UserID; for
        // example, UserID "100012345" with no nickname gives "2345".
        return StringUtils.isNullOrEmpty(NickName) ? UserID.substring(UserID.length() - 4) : NickName;
    }

    public void jsonToObject(JSONObject jsonObj) throws JSONException
    {
        CommentContent = CommonFun.getString(jsonObj, "CommentContent");
        UserID = CommonFun.getString(jsonObj, "UserID");
        NickName = CommonFun.getString(jsonObj, "NickName");
        CommentTime = CommonFun.getDouble(jsonObj, "CommentTime");
        // Score is read as a double and narrowed to float.
        Score = (float) CommonFun.getDouble(jsonObj, "Score");
    }
}
