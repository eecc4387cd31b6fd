// Stand-in for AlertView's OnItemClickListener (com.bigkoo), which no reachable registry serves.
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
