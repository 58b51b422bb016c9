// Stand-in for the app's server, which can't be had here; this class holds its content (articles,
// words, questions, VIP wares, message texts), read with Gson from server-data.json and checked
// when loaded, so a bad edit of the data fails at start-up rather than in the app.
package stubserver;

import com.google.gson.Gson;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

/** The server's data. Field names follow server-data.json (and, for questions, the app's TiMuBean). */
final class Content {
    static final String RESOURCE = "/stubserver/server-data.json";
    static final String FILE = "stubs/stubserver/server-data.json";
    /** The modes with levels and card pages, in the order zhlx interleaves them, with their tmtype. */
    static final String[][] BASE_MODES = {{"xc", "xz"}, {"tjz", "tjz"}, {"mjtk", "mjtk"}, {"sc", "xz"}};

    static final class Question {
        String tid, tmtype, timu, chuchu, word, optiona, optionb, optionc, optiond, answer, jiexi, juzi, grx;
        int lv;
        List<Integer> fills;
    }

    static final class Article {
        String aid, classid, locktype, title, author, chaodai, zhengwen, zhushi;
        List<Question> ceyan = new ArrayList<Question>();
    }

    static final class Word { String word, locktype; List<Sense> senses; }

    static final class Sense { String cixing, shiyi, liju1, liju2, liju3, liju4; }

    /** Per-mode settings; "word" holds those of the word-topic card pages. */
    static final class Mode { int free_levels, vip_from_level, card_free, ad_unlock_cnt, card_ad_limit; String card_locktype; }

    static final class Wares { String waresid, name, price, original_price, desc; int days; }

    String today_aid;
    int card_page_size;
    Map<String, String> messages;
    Map<String, Mode> modes;
    List<Article> articles;
    List<Word> xuci, shici;
    Map<String, List<Question>> questions;
    List<Wares> vip_wares;
    /** Levels by mode (xc, sc, tjz, mjtk, zhlx): element i is level i+1. zhlx interleaves the others by lv. */
    transient Map<String, List<Question>> levels = new LinkedHashMap<String, List<Question>>();

    static Content load() {
        try {
            InputStream in = Content.class.getResourceAsStream(RESOURCE);
            if (in == null && new File(FILE).isFile()) in = new FileInputStream(FILE);
            if (in == null) throw new IllegalStateException("server data not found: classpath " + RESOURCE + " or " + new File(FILE).getAbsolutePath());
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Content c = new Gson().fromJson(r, Content.class);
                c.prepare();
                return c;
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read server data", e);
        }
    }

    private void prepare() {
        levels = new LinkedHashMap<String, List<Question>>();
        Set<String> tids = new HashSet<String>();
        int most = 0;
        for (String[] m : BASE_MODES) {
            List<Question> qs = new ArrayList<Question>(questions.get(m[0]));
            qs.sort((x, y) -> x.lv - y.lv);
            for (int i = 0; i < qs.size(); i++) {
                Question q = qs.get(i);
                check(q.lv == i + 1, m[0] + " needs one question for each level 1.." + qs.size() + ", tid " + q.tid);
                if (q.tmtype == null) q.tmtype = m[1];
                checkQuestion(q, tids);
            }
            levels.put(m[0], qs);
            most = Math.max(most, qs.size());
        }
        List<Question> zhlx = new ArrayList<Question>();
        for (int lv = 1; lv <= most; lv++) {
            for (String[] m : BASE_MODES) if (lv <= levels.get(m[0]).size()) zhlx.add(levels.get(m[0]).get(lv - 1));
        }
        levels.put("zhlx", zhlx);
        check(modes.containsKey("word") && card_page_size > 0, "need modes.word and card_page_size > 0");
        for (String m : modes.keySet()) {
            Mode x = modes.get(m);
            // Card pages are aligned to card_page_size, so unlocking must move by whole pages too:
            // the app then asks for the next page at last card + 1, always a page start.
            check(x.card_free % card_page_size == 0 && x.ad_unlock_cnt % card_page_size == 0
                    && x.card_ad_limit % card_page_size == 0, "card counts of mode " + m + " must be whole pages");
        }
        for (String m : levels.keySet()) check(modes.containsKey(m), "no mode settings for " + m);
        check(article(today_aid) != null, "today_aid is not an article");
        Set<String> aids = new HashSet<String>();
        for (Article a : articles) {
            check(aids.add(a.aid) && a.classid.matches("[123]") && a.locktype.matches("[012]"), "aid, classid or locktype of article " + a.aid);
            check(isPunct(a.zhengwen.charAt(a.zhengwen.length() - 1)), "zhengwen of " + a.aid + " must end with punctuation");
            for (Question q : a.ceyan) checkQuestion(q, tids);
        }
        for (Wares w : vip_wares) check(w.waresid != null && w.price != null && w.name != null, "wares need waresid, name, price");
    }

    private static void checkQuestion(Question q, Set<String> tids) {
        String t = ", tid " + q.tid;
        check(q.tid != null && tids.add(q.tid), "missing or duplicate tid" + t);
        if ("xz".equals(q.tmtype)) {
            check(q.answer != null && q.answer.matches("[A-D]"), "xz answer must be A..D" + t);
            check(new String[]{q.optiona, q.optionb, q.optionc, q.optiond}[q.answer.charAt(0) - 'A'] != null, "xz answer's option missing" + t);
            check(q.word == null || q.timu.contains(q.word), "xz word not in timu" + t);
        } else if ("tjz".equals(q.tmtype)) {
            check(q.timu != null && q.word != null && q.answer != null && q.timu.contains(q.word), "tjz needs timu containing word, and answer" + t);
        } else if ("mjtk".equals(q.tmtype) || "tk".equals(q.tmtype)) {
            String text = "mjtk".equals(q.tmtype) ? q.juzi : q.timu;
            check(text != null && q.answer != null && clauses(text).contains(q.answer), "answer must be one clause of the sentence" + t);
            if (q.fills != null) for (Integer f : q.fills) check(f != null && f >= 0 && f < q.answer.length(), "fills must index the answer" + t);
            if (q.timu == null) q.timu = q.juzi;
        } else {
            check(false, "unknown tmtype " + q.tmtype + t);
        }
    }

    /** A sentence's clauses, split at each punctuation mark as the app's views split it. */
    static List<String> clauses(String s) {
        List<String> out = new ArrayList<String>();
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (isPunct(c)) {
                out.add(b.toString());
                b.setLength(0);
            } else {
                b.append(c);
            }
        }
        if (b.length() > 0) out.add(b.toString());
        return out;
    }

    static boolean isPunct(char c) {
        return String.valueOf(c).matches("\\p{P}");
    }

    private static void check(boolean ok, String what) {
        if (!ok) throw new IllegalStateException("server-data.json: " + what);
    }

    String msg(String key) {
        String m = messages == null ? null : messages.get(key);
        return m == null ? key : m;
    }

    Article article(String aid) {
        for (Article a : articles) if (a.aid.equals(aid)) return a;
        return null;
    }

    static Word word(List<Word> list, String w) {
        for (Word x : list) if (x.word.equals(w)) return x;
        return null;
    }

    Wares wares(String id) {
        for (Wares w : vip_wares) if (w.waresid.equals(id)) return w;
        return null;
    }

    /** The questions of xc or sc about one word, in level order. */
    List<Question> byWord(String mode, String w) {
        List<Question> out = new ArrayList<Question>();
        for (Question q : levels.get(mode)) if (w.equals(q.word)) out.add(q);
        return out;
    }
}
