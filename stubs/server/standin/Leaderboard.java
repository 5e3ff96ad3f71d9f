/*
 * Stand-in for the app's REST backend, which can't be had here: leaderboard entries computed from
 * the stored fish submissions of one tournament, division and category.
 *
 * Per participation, submissions are grouped by state (verified, awaiting the host, denied) and
 * each group is scored by the category type: Stringer sums the best `quantity` fish, Grand Slam and
 * Mixed Bag sum the best fish of each species, Points sums all fish, the other types (Largest,
 * Custom, Wild Card) take the single best fish. Verified entries come first by score (a scrambled
 * Wild Card uses its stored shuffle order), then the ones awaiting the host, then denied ones.
 * Bracket rounds pair the round's participants (1st with 2nd, 3rd with 4th, ...) and the better
 * verified score of each pair moves on to the next round.
 */
package standin;

import java.time.*;
import java.util.*;
import static standin.Http.m;

final class Leaderboard {
    private final BackendStandIn s;
    private final Model.Tournament t;
    private final long division;
    private final Model.Category c;
    private final String origin;

    Leaderboard(BackendStandIn s, Model.Tournament t, long division, Model.Category c, String origin) {
        this.s = s; this.t = t; this.division = division; this.c = c; this.origin = origin;
    }

    static final class Agg {
        double score;
        final List<Long> ids = new ArrayList<>();
        Long species;
    }

    /** A submission's score: lengths in inches, weights in pounds. */
    static double score(Model.Submission sub) {
        double v = sub.measuredValue;
        switch (sub.unit == null ? "in" : sub.unit) {
            case "cm": return v / 2.54;
            case "kg": return v * 2.2046226;
            case "g": return v / 453.59237;
            default: return v;
        }
    }

    Agg aggregate(List<Model.Submission> subs) {
        List<Model.Submission> sorted = new ArrayList<>(subs);
        sorted.sort(Comparator.comparingDouble(Leaderboard::score).reversed().thenComparingLong(x -> x.id));
        List<Model.Submission> chosen = new ArrayList<>();
        String type = c.type == null ? "" : c.type;
        if (type.equals("Stringer")) {
            int n = c.quantity == null || c.quantity < 1 ? 1 : c.quantity;
            chosen.addAll(sorted.subList(0, Math.min(n, sorted.size())));
        } else if (type.equals("Grand Slam") || type.equals("Mixed Bag")) {
            Map<Long, Model.Submission> best = new LinkedHashMap<>();
            for (Model.Submission x : sorted) best.putIfAbsent(x.species, x);
            chosen.addAll(best.values());
        } else if (type.equals("Points")) {
            chosen.addAll(sorted);
        } else if (!sorted.isEmpty()) {
            chosen.add(sorted.get(0));
        }
        Agg a = new Agg();
        for (Model.Submission x : chosen) {
            a.score += score(x);
            a.ids.add(x.id);
        }
        a.score = Math.round(a.score * 100) / 100.0; a.species = chosen.isEmpty() ? null : chosen.get(0).species;
        return a;
    }

    /** Submissions of this division counting for the category, made within [from, to) when given. */
    private Map<Long, List<Model.Submission>> eligible(Instant from, Instant to) {
        Map<Long, List<Model.Submission>> byParticipation = new LinkedHashMap<>();
        for (Model.Submission sub : s.submissions.values()) {
            Model.Participation p = s.participations.get(sub.participation);
            if (sub.tournament != t.id || p == null || p.division != division) continue;
            if (!c.species.isEmpty() && !c.species.contains(sub.species)) continue;
            Instant when = sub.mobileCreated != null ? sub.mobileCreated : sub.created;
            if (from != null && when.isBefore(from) || to != null && !when.isBefore(to)) continue;
            byParticipation.computeIfAbsent(p.id, k -> new ArrayList<>()).add(sub);
        }
        return byParticipation;
    }

    private static final class Row {
        Model.Participation p;
        Boolean verified;
        int group;
        Agg agg;
        long rank;
        Integer rsRank, rsOrder;
    }

    List<Map<String, Object>> entries(Instant from, Instant to) {
        List<Row> rows = new ArrayList<>();
        Boolean[] states = {Boolean.TRUE, Boolean.FALSE, null};
        eligible(from, to).forEach((pid, subs) -> {
            for (int g = 0; g < states.length; g++) {
                List<Model.Submission> part = new ArrayList<>();
                for (Model.Submission x : subs) if (Objects.equals(x.verified, states[g])) part.add(x);
                if (part.isEmpty()) continue;
                Row r = new Row();
                r.p = s.participations.get(pid); r.verified = states[g]; r.group = g; r.agg = aggregate(part);
                rows.add(r);
            }
        });
        List<Long> order = "Wild Card".equals(c.type) ? s.lottoOrders.get(lottoKey(t.id, division, c.id)) : null;
        Comparator<Row> cmp = Comparator.comparingInt(r -> r.group);
        if (order != null) {
            cmp = cmp.thenComparingInt(r -> r.group == 0 && order.contains(r.p.id) ? order.indexOf(r.p.id) : Integer.MAX_VALUE);
        }
        rows.sort(cmp.thenComparing(Comparator.comparingDouble((Row r) -> r.agg.score).reversed()).thenComparingLong(r -> r.p.id));
        for (int i = 0; i < rows.size(); i++) {
            Row r = rows.get(i), prev = i > 0 ? rows.get(i - 1) : null;
            boolean tie = prev != null && order == null && prev.group == 0 && r.group == 0 && prev.agg.score == r.agg.score;
            r.rank = tie ? prev.rank : i + 1;
        }
        return render(rows);
    }

    /** Entries of one bracket round; rs_rank numbers the pairs, rs_order the slot in a pair, rank 1 the pair winner. */
    List<Map<String, Object>> roundEntries(Model.Round round) {
        List<Model.Round> rounds = new ArrayList<>(c.rounds);
        rounds.sort(Comparator.comparing((Model.Round r) -> r.start, Comparator.nullsLast(Comparator.naturalOrder())).thenComparingLong(r -> r.id));
        List<Model.Participation> candidates = new ArrayList<>();
        for (Model.Participation p : s.participations.values()) if (p.tournament == t.id && p.division == division) candidates.add(p);
        List<Row> rows = new ArrayList<>();
        for (int k = 0; k <= rounds.indexOf(round); k++) {
            Model.Round r = rounds.get(k);
            if (r.capacity > 0 && candidates.size() > r.capacity) candidates = new ArrayList<>(candidates.subList(0, r.capacity));
            Map<Long, List<Model.Submission>> subs = eligible(r.start, r.end);
            List<Model.Participation> winners = new ArrayList<>();
            rows.clear();
            for (int i = 0; i < candidates.size(); i += 2) {
                List<Row> pair = new ArrayList<>();
                for (int j = i; j < Math.min(i + 2, candidates.size()); j++) {
                    Row row = new Row();
                    row.p = candidates.get(j); row.verified = true;
                    List<Model.Submission> verified = new ArrayList<>();
                    for (Model.Submission x : subs.getOrDefault(row.p.id, List.of())) if (Boolean.TRUE.equals(x.verified)) verified.add(x);
                    row.agg = aggregate(verified); row.rsRank = i / 2 + 1; row.rsOrder = j - i;
                    pair.add(row);
                }
                Row win = pair.size() > 1 && pair.get(1).agg.score > pair.get(0).agg.score ? pair.get(1) : pair.get(0);
                for (Row row : pair) row.rank = row == win ? 1 : 2;
                winners.add(win.p);
                rows.addAll(pair);
            }
            candidates = winners;
        }
        return render(rows);
    }

    private List<Map<String, Object>> render(List<Row> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Row r : rows) {
            Model.User u = s.users.get(r.p.user);
            Model.Species sp = r.agg.species == null ? null : s.species.get(r.agg.species);
            out.add(m("rank", r.rank, "score", r.agg.score, "category", c.id, "verified", r.verified,
                    "participation", m("id", r.p.id, "tournament", r.p.tournament, "division", r.p.division,
                            "user", s.entryUserJson(u, origin)),
                    "species", sp == null ? null : m("id", sp.id, "name", sp.name),
                    "submission_ids", r.agg.ids, "rs_rank", r.rsRank, "rs_order", r.rsOrder));
        }
        return out;
    }

    static String lottoKey(long t, long d, long c) { return t + "/" + d + "/" + c; }
}
