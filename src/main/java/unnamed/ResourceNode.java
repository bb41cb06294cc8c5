package unnamed;

/** A catalogue of the resource service, as it came: which one (its sort key) and its JSON. */
public class ResourceNode {

    private final int sortKey;
    private final String json;

    public ResourceNode(int sortKey, String json) {
        this.sortKey = sortKey;
        this.json = json;
    }

    public int getSortKey() {
        return sortKey;
    }

    public String getJson() {
        return json;
    }
}
