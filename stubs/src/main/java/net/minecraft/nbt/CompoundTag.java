// Stand-in for Minecraft's CompoundTag: named values; the stand-in stores player data as its JSON form.
package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) { values.put(key, value); }
    public void putInt(String key, int value) { values.put(key, value); }
    /**
     * Stores a Boolean object, whereas Minecraft stores a byte tag of 0 or 1, so here getInt on it
     * gives empty.
     */
    public void putBoolean(String key, boolean value) { values.put(key, value); }
    public void put(String key, Tag tag) { values.put(key, tag); }

    public Optional<String> getString(String key) { return get(key, String.class); }
    public Optional<Integer> getInt(String key) { return get(key, Integer.class); }
    public Optional<Boolean> getBoolean(String key) { return get(key, Boolean.class); }
    public Optional<ListTag> getList(String key) { return get(key, ListTag.class); }
    public Optional<CompoundTag> getCompound(String key) { return get(key, CompoundTag.class); }

    public boolean contains(String key) { return values.containsKey(key); }
    public Set<String> keySet() { return values.keySet(); }

    private <T> Optional<T> get(String key, Class<T> type) {
        Object value = values.get(key);
        return type.isInstance(value) ? Optional.of(type.cast(value)) : Optional.empty();
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        values.forEach((key, value) -> {
            if (value instanceof CompoundTag compound) {
                json.add(key, compound.toJson());
            } else if (value instanceof ListTag list) {
                JsonArray array = new JsonArray();
                // Lists keep only strings: any entry getString cannot read becomes an empty
                // string, while Minecraft's ListTag holds any tag type.
                for (int i = 0; i < list.size(); i++) array.add(list.getString(i).orElse(""));
                json.add(key, array);
            } else if (value instanceof Number n) {
                json.addProperty(key, n);
            } else if (value instanceof Boolean b) {
                json.addProperty(key, b);
            } else {
                json.addProperty(key, String.valueOf(value));
            }
        });
        return json;
    }

    public static CompoundTag fromJson(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement value = e.getValue();
            if (value.isJsonObject()) {
                tag.put(e.getKey(), fromJson(value.getAsJsonObject()));
            } else if (value.isJsonArray()) {
                ListTag list = new ListTag();
                value.getAsJsonArray().forEach(item -> list.add(StringTag.valueOf(item.getAsString())));
                tag.put(e.getKey(), list);
            } else {
                JsonPrimitive p = value.getAsJsonPrimitive();
                // Every JSON number comes back as an int, so a fraction or a value outside int
                // range does not survive a round trip.
                tag.values.put(e.getKey(), p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? (Object) p.getAsInt() : p.getAsString());
            }
        }
        return tag;
    }
}
