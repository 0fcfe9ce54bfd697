// Stand-in for Wover's RandomizedWeightedList: weighted values, picked through a search tree.
package org.betterx.wover.util;

import java.util.ArrayList;
import java.util.List;

public class RandomizedWeightedList<T> {
    final List<WeightedEntry<T>> entries = new ArrayList<>();
    double totalWeight;

    public void add(T value, double weight) {
        entries.add(new WeightedEntry<>(value, weight));
        totalWeight += weight;
    }

    public SearchTree<T> buildSearchTree() {
        return new SearchTree<>(List.copyOf(entries), totalWeight);
    }

    record WeightedEntry<T>(T value, double weight) {
    }

    public record SearchTree<T>(List<WeightedEntry<T>> entries, double totalWeight) {
        // the entry whose share of the total weight holds r, for r in [0, 1)
        public T get(double r) {
            double left = r * totalWeight;
            for (final WeightedEntry<T> e : entries) {
                left -= e.weight;
                if (left < 0) return e.value;
            }
            return entries.get(entries.size() - 1).value;
        }
    }
}
