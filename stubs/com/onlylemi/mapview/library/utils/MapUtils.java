// Stand-in for the onlylemi indoor map view's MapUtils, which no reachable registry serves: the
// shortest path over the node graph that the contacts (pairs of node indexes) make.
package com.onlylemi.mapview.library.utils;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapUtils {
    private static int sNodeCount;
    private static int sContactCount;

    public static void init(int nodeCount, int contactCount) {
        sNodeCount = nodeCount;
        sContactCount = contactCount;
    }

    /**
     * Appends start and end to nodes, at indexes nodeCount and nodeCount + 1, each joined to its
     * nearest node, and returns the node indexes of the shortest path from start to end (empty
     * when there is none).
     */
    public static List<Integer> getShortestDistanceBetweenTwoPoints(PointF start, PointF end,
                                                                    List<PointF> nodes, List<PointF> contacts) {
        int from = sNodeCount, to = sNodeCount + 1, size = sNodeCount + 2;
        nodes.add(start);
        nodes.add(end);
        double[][] weight = new double[size][size];
        for (double[] row : weight) {
            Arrays.fill(row, Double.POSITIVE_INFINITY);
        }
        for (int c = 0; c < sContactCount; c++) {
            join(weight, nodes, (int) contacts.get(c).x, (int) contacts.get(c).y);
        }
        join(weight, nodes, from, nearest(nodes, start));
        join(weight, nodes, to, nearest(nodes, end));

        double[] distance = new double[size];
        int[] previous = new int[size];
        boolean[] done = new boolean[size];
        Arrays.fill(distance, Double.POSITIVE_INFINITY);
        Arrays.fill(previous, -1);
        distance[from] = 0;
        for (int round = 0; round < size; round++) {
            int u = -1;
            for (int i = 0; i < size; i++) {
                if (!done[i] && (u < 0 || distance[i] < distance[u])) u = i;
            }
            if (distance[u] == Double.POSITIVE_INFINITY) break;
            done[u] = true;
            for (int v = 0; v < size; v++) {
                if (distance[u] + weight[u][v] < distance[v]) {
                    distance[v] = distance[u] + weight[u][v];
                    previous[v] = u;
                }
            }
        }
        List<Integer> path = new ArrayList<>();
        if (distance[to] == Double.POSITIVE_INFINITY) {
            return path;
        }
        for (int i = to; i >= 0; i = previous[i]) {
            path.add(0, i);
        }
        return path;
    }

    private static void join(double[][] weight, List<PointF> nodes, int a, int b) {
        if (a >= 0 && b >= 0 && a < weight.length && b < weight.length && a != b) {
            weight[a][b] = weight[b][a] = distance(nodes.get(a), nodes.get(b));
        }
    }

    private static int nearest(List<PointF> nodes, PointF point) {
        int best = -1;
        for (int i = 0; i < sNodeCount; i++) {
            if (best < 0 || distance(nodes.get(i), point) < distance(nodes.get(best), point)) best = i;
        }
        return best;
    }

    private static double distance(PointF a, PointF b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
