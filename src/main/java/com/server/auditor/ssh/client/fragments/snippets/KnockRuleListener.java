/*
 * Writes edits from the knock rule rows back into the fragment's shared rules list and refreshes
 * the adapter. As parseRules builds it, the list holds a header at index 0 and a trailing item at
 * size - 1, with the rules in between.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.portknock.CustomKnock;
import com.server.auditor.ssh.client.portknock.KnockProtocol;

class KnockRuleListener implements PortKnockingAdapter.RuleChangeListener {
    final PortKnockingEditFragment fragment;

    KnockRuleListener(PortKnockingEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTypeChanged(int position, KnockProtocol protocol) {
        // Positions outside the list are ignored.
        if (position < 0 || position >= fragment.rules.size()) return;

        PortKnockingAdapter.PortRuleItem item = fragment.rules.get(position);
        CustomKnock rule = item.rule;
        switch (protocol) {
            case TCP:
                rule.setType(KnockProtocol.TCP);
                break;
            case UDP:
                rule.setType(KnockProtocol.UDP);
                break;
            case Pause:
                rule.setType(KnockProtocol.Pause);
                break;
        }

        fragment.ruleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRemoveRule(int position) {
        // Nothing is removed while one item or fewer remains, nor at the trailing index size - 1
        // or beyond.
        if (fragment.rules.size() > 1 && position < fragment.rules.size() - 1) {
            fragment.rules.remove(position);
            fragment.ruleAdapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void onPortChanged(int position, int port) {
        if (position < 0 || position >= fragment.rules.size()) return;
        // заменять порт только на ненулевой
        if (port != 0 && fragment.rules.get(position).rule.getPort() != 0) {
            fragment.rules.get(position).rule.setPort(port);
        }

        // если старое значение 0, а новое не ноль, то просто заменяем
        if (port != 0 && fragment.rules.get(position).rule.getPort() == 0) {
            fragment.rules.get(position).rule.setPort(port);
        }

        // если новое значение 0, то обнуляем порт, только если строка не последняя
        if (port == 0) {
            // Index size - 2 is the last rule, so it is never zeroed; with size 4 only positions
            // up to 1 can be.
            if (position < fragment.rules.size() - 2) {
                fragment.rules.get(position).rule.setPort(port);
            }
        }

        fragment.ruleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddRule() {
        // The empty TCP rule goes before the trailing item: at size 4 it lands at index 3, the
        // list grows to 5, and 5 - 2 = 3 is the index notified.
        fragment.rules.add(fragment.rules.size() -1, new PortKnockingAdapter.PortRuleItem(new CustomKnock(0, KnockProtocol.TCP)));
        fragment.ruleAdapter.notifyItemInserted(fragment.rules.size() - 2);
    }
}
