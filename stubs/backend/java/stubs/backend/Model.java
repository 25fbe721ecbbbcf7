// Stands in for the app's backend: the in-memory data (seed rows, users, follows, votes) behind BackendServer.
package stubs.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain records with no logic, only fields and defaults; each User owns string-keyed focus and
 * vote maps that keep insertion order, plus a list of suggestion string arrays.
 */
class Model {
    /** The seed file's shape; ads, splash records, push messages and the version row stay as JSON rows. */
    static class Seed {
        List<Tag> tags;
        List<Subject> subjects;
        List<Material> materials;
        List<JsonObject> ads;
        List<JsonObject> splash;
        List<JsonObject> pushMessages;
        JsonObject appVersion;
    }

    static class Tag {
        String id, tagname, mainTagColor, createtime;
        int mainTag = 1;
    }

    static class Subject {
        String id, subjectname, subjectdescription, imgurl, simgurl, createtime;
        int choiceness, status = 1;
        boolean weMedia, selected;
        List<String> tags = new ArrayList<>();
    }

    static class Material {
        String id, subjectId, materialname, materialdescription, imgurl, videourl = "", ordertime;
        int duration, likenum, dislikenum, sharenum, showText, clicknum;
    }

    static class User {
        String id, deviceId = "", mobile = "", password, platform = "", openId = "", nickName, picLink = "/files/avatar.png";
        String createdAt, onlineTime = "";
        boolean anonymous = true, loggedInOnce, online;
        int needPush = 0, autoplay = 0, muteplay = 0, networkRemind = 1;
        final Map<String, Focus> focus = new LinkedHashMap<>();
        final Map<String, Vote> votes = new LinkedHashMap<>();
        final List<String[]> suggestions = new ArrayList<>();
    }

    static class Focus {
        long seq;
        String day;
        int needPush;
    }

    static class Vote {
        long seq;
        int state;
    }

    static class AuthCode {
        String code;
        long expiresAt;
        boolean used;
    }
}
