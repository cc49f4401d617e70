/*
 * Holds a scene name with its entry time in public fields.
 */
package dalsanex.ixrovik.qmethod.pandoraex.api;

public class RecentScene {

    /**
     * 场景名称
     */
    public String name;

    /**
     * 进入场景时间
     */
    public long entryTime;

    public RecentScene(final String name, final long entryTime) {
        this.name = name;
        this.entryTime = entryTime;
    }

    /**
     * A scene named home entered at 5 prints as RecentScene{name[home], entryTime[5]}.
     */
    @Override
    public String toString() {
        return "RecentScene{name[" + name + "], entryTime[" + entryTime + "]}";
    }
}
