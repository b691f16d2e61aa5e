// Stand-in for Minecraft's ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ListTag implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    public boolean add(Tag tag) {
        return tags.add(tag);
    }

    public int size() {
        return tags.size();
    }

    public Optional<String> getString(int index) {
        return index < tags.size() && tags.get(index) instanceof StringTag s ? Optional.of(s.value()) : Optional.empty();
    }
}
