/*
 * Tree of city entries read from and written to JSON, where each node has an id, a parent id, a
 * name, a cid and child nodes under the "list" key. parseFromJSONArray and parseFromJSONObject
 * call each other to build the tree depth first, and toJSON writes the same keys back recursively.
 * addChild, getChild and getChildCount create or read the child list lazily.
 */
package dalsanex.ixrovik.elder.ui.settings.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityInfo implements Serializable {
    private static final long serialVersionUID = -2293821330098721190L;
    public int id;
    public int pid;
    public String name;
    public int cid;
    List<CityInfo> children;

    public CityInfo(int id, String name, int pid, int cid) {
        this.id = id;
        this.name = name;
        this.pid = pid;
        this.cid = cid;
    }

    /**
     * Returns null, not an empty list, for a null or empty array. An element that is not an object
     * makes getJSONObject throw; it is skipped after its stack trace is printed, so the result can
     * be shorter than the input.
     */
    public static List<CityInfo> parseFromJSONArray(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            List<CityInfo> list = new ArrayList<CityInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    list.add(parseFromJSONObject(jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return list;

        } else {
            return null;
        }
    }

    /**
     * Missing keys fall back to defaults instead of throwing. children is set only when "list"
     * holds at least one element, so {"id":3,"list":[]} gives a node with null children and a
     * getChildCount of 0.
     */
    public static CityInfo parseFromJSONObject(JSONObject jo) {
        if (jo != null) {
            int id = jo.optInt("id", 0);
            int pid = jo.optInt("pid", 0);
            String name = jo.optString("name", "");
            int orderinparent = jo.optInt("cid", 0);
            JSONArray array = jo.optJSONArray("list");

            CityInfo info = new CityInfo(id, name, pid, orderinparent);
            if (array != null && array.length() > 0) {
                info.children = parseFromJSONArray(array);
            }
            return info;
        } else {
            return null;
        }
    }

    public void addChild(CityInfo info) {
        if (children == null)
            children = new ArrayList<CityInfo>();

        children.add(info);
    }

    /**
     * Returns null when no child was ever added; an index outside the list throws from List.get.
     */
    public CityInfo getChild(int index) {
        if (children == null)
            return null;
        return children.get(index);
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    /**
     * Writes "list" whenever children is non-null, even when it holds no nodes, and parsing that
     * output back leaves children null. A JSONException at this node returns null instead of a
     * partial object.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("pid", pid);
            jsonObject.put("cid", cid);
            if (children != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < children.size(); i++) {
                    jsonArray.put(i, children.get(i).toJSON());
                }
                jsonObject.put("list", jsonArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id=" + id + " parentid=" + pid + " name=" + name + " orderinparent=" + cid + "\n");
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                sb.append("\t" + children.get(i).toString());
            }
        }
        return sb.toString();
    }
}
