/* Stand-in for the repository client API (com.seldevia.*): tokenizer and recursive-descent parser of the DQL the project sends. */
package com.seldevia.fc.client.impl.dql;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

final class DqlParser {

	/* token kinds */
	static final int EOF = 0, ID = 1, QID = 2, STR = 3, NUM = 4, SYM = 5;

	/* expression node kinds */
	static final int COL = 1, LIT_STR = 2, LIT_NUM = 3, LIT_BOOL = 4, NULLSTR = 5, NULLDATE = 6, NULL = 7, USER = 8,
			DATE = 9, FUNC = 10, BIN = 11, NEG = 12, CMP = 13, ISNULL = 14, IN = 15, LIKE = 16, AND = 17, OR = 18,
			NOT = 19, ANY = 20, EXISTS = 21, SUBQ = 22, FOLDER = 23, STAR = 24, BETWEEN = 25;

	static final class Node {
		int kind;
		String op;		// operator, function name, ISNULL kind
		String qual;	// column qualifier
		String name;	// column name
		String text;	// literal text / folder path
		boolean not;
		boolean flag;	// DISTINCT in a function, DESCEND in FOLDER
		Object value;	// literal value
		Node a, b, c;
		Vector<Node> list;
		Select sub;

		Node(int kind) {
			this.kind = kind;
		}
	}

	static final class From {
		String name;		// type or table name, lower case
		boolean dbo;		// written as dm_dbo.x
		String alias;		// lower case, never null
		boolean all;
		String docId;		// IN DOCUMENT ID('x')
		boolean descend;
	}

	static final class Select {
		boolean distinct;
		boolean star;
		Vector<Node> items = new Vector<Node>();
		Vector<String> aliases = new Vector<String>();
		Vector<From> from = new Vector<From>();
		Node where;
		Vector<Node> groupBy = new Vector<Node>();
		Node having;
		Vector<Select> unions = new Vector<Select>();
		Vector<Boolean> unionAll = new Vector<Boolean>();
		Vector<Node> orderBy = new Vector<Node>();
		Vector<Boolean> orderDesc = new Vector<Boolean>();
		boolean rowBased;
		int returnTop = -1;
	}

	private final Vector<int[]> kinds = new Vector<int[]>();
	private final Vector<String> texts = new Vector<String>();
	private int pos;
	private final String src;

	DqlParser(String dql) throws SQLException {
		src = dql;
		tokenize(dql);
	}

	private void tokenize(String s) throws SQLException {
		int i = 0;
		int n = s.length();
		while (i < n) {
			char ch = s.charAt(i);
			if (Character.isWhitespace(ch)) {
				i++;
			} else if (ch == '\'') {
				StringBuffer sb = new StringBuffer();
				i++;
				while (true) {
					if (i >= n)
						throw new SQLException("DQL: unterminated string in " + src);
					char d = s.charAt(i);
					if (d == '\'') {
						if (i + 1 < n && s.charAt(i + 1) == '\'') {
							sb.append('\'');
							i += 2;
							continue;
						}
						i++;
						break;
					}
					sb.append(d);
					i++;
				}
				add(STR, sb.toString());
			} else if (ch == '"') {
				int e = s.indexOf('"', i + 1);
				if (e < 0)
					throw new SQLException("DQL: unterminated quoted name in " + src);
				add(QID, s.substring(i + 1, e).toLowerCase());
				i = e + 1;
			} else if (Character.isDigit(ch) || (ch == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
				int st = i;
				while (i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.'))
					i++;
				add(NUM, s.substring(st, i));
			} else if (Character.isLetter(ch) || ch == '_' || ch == '$') {
				int st = i;
				while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '$' || s.charAt(i) == '#'))
					i++;
				add(ID, s.substring(st, i).toLowerCase());
			} else {
				String two = i + 1 < n ? s.substring(i, i + 2) : "";
				if (two.equals("<>") || two.equals("!=") || two.equals("<=") || two.equals(">=") || two.equals("||")) {
					add(SYM, two.equals("!=") ? "<>" : two);
					i += 2;
				} else {
					add(SYM, String.valueOf(ch));
					i++;
				}
			}
		}
		add(EOF, "");
	}

	private void add(int kind, String text) {
		kinds.add(new int[] { kind });
		texts.add(text);
	}

	/* ---- token helpers ---- */

	int kind(int off) {
		int p = Math.min(pos + off, kinds.size() - 1);
		return kinds.get(p)[0];
	}

	String text(int off) {
		int p = Math.min(pos + off, texts.size() - 1);
		return texts.get(p);
	}

	boolean isWord(int off, String w) {
		return kind(off) == ID && text(off).equals(w);
	}

	boolean isSym(int off, String s) {
		return kind(off) == SYM && text(off).equals(s);
	}

	boolean acceptWord(String w) {
		if (isWord(0, w)) {
			pos++;
			return true;
		}
		return false;
	}

	boolean acceptSym(String s) {
		if (isSym(0, s)) {
			pos++;
			return true;
		}
		return false;
	}

	void expectWord(String w) throws SQLException {
		if (!acceptWord(w))
			throw error("expected " + w.toUpperCase());
	}

	void expectSym(String s) throws SQLException {
		if (!acceptSym(s))
			throw error("expected " + s);
	}

	int pos() {
		return pos;
	}

	void reset(int p) {
		pos = p;
	}

	void skip() {
		pos++;
	}

	boolean atEnd() {
		return kind(0) == EOF;
	}

	SQLException error(String msg) {
		return new SQLException("DQL syntax error: " + msg + " near '" + text(0) + "' in: " + src);
	}

	String name() throws SQLException {
		if (kind(0) == ID || kind(0) == QID) {
			pos++;
			return text(-1);
		}
		throw error("expected a name");
	}

	String string() throws SQLException {
		if (kind(0) == STR) {
			pos++;
			return text(-1);
		}
		throw error("expected a string");
	}

	/* ---- SELECT ---- */

	Select parseSelect() throws SQLException {
		Select s = parseSelectCore();
		while (isWord(0, "union")) {
			pos++;
			boolean all = acceptWord("all");
			s.unions.add(parseSelectCore());
			s.unionAll.add(Boolean.valueOf(all));
		}
		if (acceptWord("order")) {
			expectWord("by");
			do {
				s.orderBy.add(parseExpr());
				boolean desc = false;
				if (acceptWord("desc"))
					desc = true;
				else
					acceptWord("asc");
				s.orderDesc.add(Boolean.valueOf(desc));
			} while (acceptSym(","));
		}
		if (acceptWord("enable")) {
			expectSym("(");
			do {
				String h = name();
				if (h.equals("row_based"))
					s.rowBased = true;
				else if (h.equals("return_top") && kind(0) == NUM)
					s.returnTop = Integer.parseInt(text(0));
				if (kind(0) == NUM)
					pos++;
			} while (acceptSym(","));
			expectSym(")");
		}
		return s;
	}

	private Select parseSelectCore() throws SQLException {
		Select s = new Select();
		expectWord("select");
		if (acceptWord("distinct"))
			s.distinct = true;
		else
			acceptWord("all");
		if (acceptSym("*")) {
			s.star = true;
		} else {
			do {
				s.items.add(parseExpr());
				s.aliases.add(parseAlias());
			} while (acceptSym(","));
		}
		expectWord("from");
		do {
			s.from.add(parseFrom());
		} while (acceptSym(","));
		if (acceptWord("where"))
			s.where = parseExpr();
		if (acceptWord("group")) {
			expectWord("by");
			do {
				s.groupBy.add(parseExpr());
			} while (acceptSym(","));
		}
		if (acceptWord("having"))
			s.having = parseExpr();
		return s;
	}

	private static boolean isClauseWord(String w) {
		return w.equals("from") || w.equals("where") || w.equals("order") || w.equals("union") || w.equals("group")
				|| w.equals("having") || w.equals("enable") || w.equals("in") || w.equals("and") || w.equals("or")
				|| w.equals("set") || w.equals("object") || w.equals("objects") || w.equals("desc") || w.equals("asc");
	}

	private From parseFrom() throws SQLException {
		From f = new From();
		String n = name();
		if (n.equals("dm_dbo") && isSym(0, ".")) {
			pos++;
			n = name();
			f.dbo = true;
		}
		f.name = n;
		f.all = acceptAll();
		if (isWord(0, "in") && isWord(1, "document")) {
			pos += 2;
			expectWord("id");
			expectSym("(");
			f.docId = string();
			expectSym(")");
			if (acceptWord("descend"))
				f.descend = true;
		}
		String alias = parseAlias();
		f.alias = alias == null ? n : alias;
		return f;
	}

	/** (ALL) after a type name. */
	boolean acceptAll() {
		if (isSym(0, "(") && isWord(1, "all") && isSym(2, ")")) {
			pos += 3;
			return true;
		}
		return false;
	}

	/** [AS] alias, or null. */
	private String parseAlias() throws SQLException {
		if (acceptWord("as") || kind(0) == QID || (kind(0) == ID && !isClauseWord(text(0))))
			return name();
		return null;
	}

	/* ---- expressions ---- */

	/* Left-associative binary operators by level, loosest first: OR, AND (words), then + - || and * / (symbols). */
	private static final String[][] BINARY = { { "or" }, { "and" }, { "+", "-", "||" }, { "*", "/" } };
	private static final int OR_LEVEL = 0, AND_LEVEL = 1, ADD_LEVEL = 2, MUL_LEVEL = 3;

	Node parseExpr() throws SQLException {
		return parseBinary(OR_LEVEL);
	}

	private Node parseBinary(int level) throws SQLException {
		Node l = parseOperand(level);
		String op;
		while ((op = binaryOp(level)) != null) {
			pos++;
			Node n = new Node(level == OR_LEVEL ? OR : level == AND_LEVEL ? AND : BIN);
			if (n.kind == BIN)
				n.op = op;
			n.a = l;
			n.b = parseOperand(level);
			l = n;
		}
		return l;
	}

	/* what stands between the operators of a level: NOT and the predicates below AND, unary signs below * and / */
	private Node parseOperand(int level) throws SQLException {
		if (level == AND_LEVEL)
			return parseNot();
		if (level == MUL_LEVEL)
			return parseUnary();
		return parseBinary(level + 1);
	}

	/* the operator of a level at the current token, or null */
	private String binaryOp(int level) {
		for (String op : BINARY[level])
			if (level <= AND_LEVEL ? isWord(0, op) : isSym(0, op))
				return op;
		return null;
	}

	private Node parseNot() throws SQLException {
		if (isWord(0, "not")) {
			if (isWord(1, "any") || isWord(1, "exists")) {
				pos++;
				Node n = parseNot();
				n.not = !n.not;
				return n;
			}
			pos++;
			Node n = new Node(NOT);
			n.a = parseNot();
			return n;
		}
		if (isWord(0, "any") && !isSym(1, ".")) {
			pos++;
			Node n = new Node(ANY);
			n.a = parsePredicate();
			return n;
		}
		if (isWord(0, "exists") && isSym(1, "(")) {
			pos += 2;
			Node n = new Node(EXISTS);
			n.sub = parseSelect();
			expectSym(")");
			return n;
		}
		return parsePredicate();
	}

	private Node parsePredicate() throws SQLException {
		Node l = parseAdd();
		while (true) {
			if (kind(0) == SYM && (text(0).equals("=") || text(0).equals("<>") || text(0).equals("<") || text(0).equals(">")
					|| text(0).equals("<=") || text(0).equals(">="))) {
				Node n = new Node(CMP);
				n.op = text(0);
				pos++;
				n.a = l;
				if (isWord(0, "any") || isWord(0, "all") || isWord(0, "some")) {
					// x = ANY (select ...): rewrite as IN for '=' only
					pos++;
					Node in = new Node(IN);
					in.a = l;
					expectSym("(");
					in.sub = parseSelect();
					expectSym(")");
					return in;
				}
				n.b = parseAdd();
				l = n;
				continue;
			}
			boolean not = false;
			int save = pos;
			if (isWord(0, "not")) {
				not = true;
				pos++;
			}
			if (acceptWord("in")) {
				Node n = new Node(IN);
				n.not = not;
				n.a = l;
				expectSym("(");
				if (isWord(0, "select")) {
					n.sub = parseSelect();
				} else {
					n.list = new Vector<Node>();
					do {
						n.list.add(parseAdd());
					} while (acceptSym(","));
				}
				expectSym(")");
				return n;
			}
			if (acceptWord("like")) {
				Node n = new Node(LIKE);
				n.not = not;
				n.a = l;
				n.b = parseAdd();
				if (acceptWord("escape"))
					n.c = parseAdd();
				return n;
			}
			if (acceptWord("between")) {
				Node n = new Node(BETWEEN);
				n.not = not;
				n.a = l;
				n.b = parseAdd();
				expectWord("and");
				n.c = parseAdd();
				return n;
			}
			pos = save;
			if (acceptWord("is")) {
				Node n = new Node(ISNULL);
				n.a = l;
				n.not = acceptWord("not");
				n.op = name();
				if (!n.op.equals("null") && !n.op.equals("nullstring") && !n.op.equals("nulldate") && !n.op.equals("nullint"))
					throw error("expected NULL, NULLSTRING or NULLDATE");
				return n;
			}
			return l;
		}
	}

	private Node parseAdd() throws SQLException {
		return parseBinary(ADD_LEVEL);
	}

	private Node parseUnary() throws SQLException {
		if (acceptSym("-")) {
			Node n = new Node(NEG);
			n.a = parseUnary();
			return n;
		}
		if (acceptSym("+"))
			return parseUnary();
		return parsePrimary();
	}

	private Node parsePrimary() throws SQLException {
		int k = kind(0);
		String t = text(0);
		if (k == STR) {
			pos++;
			Node n = new Node(LIT_STR);
			n.value = t;
			return n;
		}
		if (k == NUM) {
			pos++;
			Node n = new Node(LIT_NUM);
			n.text = t;
			if (t.indexOf('.') >= 0 || t.length() > 9)
				n.value = Double.valueOf(t);
			else
				n.value = Integer.valueOf(t);
			return n;
		}
		if (k == SYM && t.equals("(")) {
			pos++;
			if (isWord(0, "select")) {
				Node n = new Node(SUBQ);
				n.sub = parseSelect();
				expectSym(")");
				return n;
			}
			Node n = parseExpr();
			expectSym(")");
			return n;
		}
		if (k == SYM && t.equals("*")) {
			pos++;
			return new Node(STAR);
		}
		if (k == ID || k == QID) {
			pos++;
			if (k == ID && isSym(0, "(")) {
				return parseCall(t);
			}
			if (isSym(0, ".")) {
				pos++;
				Node n = new Node(COL);
				n.qual = t;
				if (acceptSym("*")) {
					n.kind = STAR;
					return n;
				}
				n.name = name();
				return n;
			}
			if (k == ID) {
				if (t.equals("user")) {
					return new Node(USER);
				}
				if (t.equals("nullstring"))
					return new Node(NULLSTR);
				if (t.equals("nulldate"))
					return new Node(NULLDATE);
				if (t.equals("null") || t.equals("nullint"))
					return new Node(NULL);
				if (t.equals("true") || t.equals("false")) {
					Node n = new Node(LIT_BOOL);
					n.value = Boolean.valueOf(t.equals("true"));
					return n;
				}
			}
			Node n = new Node(COL);
			n.name = t;
			return n;
		}
		throw error("unexpected token");
	}

	private Node parseCall(String fn) throws SQLException {
		expectSym("(");
		if (fn.equals("date") || fn.equals("id")) {
			if (fn.equals("date") && kind(0) == ID) {
				String w = name();
				expectSym(")");
				Calendar cal = Calendar.getInstance();
				if (!w.equals("now")) {
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					if (w.equals("yesterday"))
						cal.add(Calendar.DAY_OF_MONTH, -1);
					else if (w.equals("tomorrow"))
						cal.add(Calendar.DAY_OF_MONTH, 1);
					else if (!w.equals("today"))
						throw error("unknown date keyword " + w);
				}
				Node n = new Node(DATE);
				n.value = cal.getTime();
				return n;
			}
			String v = string();
			String fmt = null;
			if (acceptSym(","))
				fmt = string();
			expectSym(")");
			if (fn.equals("id")) {
				Node n = new Node(LIT_STR);
				n.value = v;
				return n;
			}
			Node n = new Node(DATE);
			n.value = parseDate(v, fmt);
			if (n.value == null)
				n.kind = NULLDATE;
			return n;
		}
		if (fn.equals("folder") && kind(0) == STR) {
			Node n = new Node(FOLDER);
			n.text = string();
			if (acceptSym(","))
				n.flag = name().equals("descend");
			expectSym(")");
			return n;
		}
		Node n = new Node(FUNC);
		n.op = fn;
		n.list = new Vector<Node>();
		if (acceptWord("distinct"))
			n.flag = true;
		if (!isSym(0, ")")) {
			do {
				n.list.add(parseExpr());
			} while (acceptSym(","));
		}
		expectSym(")");
		return n;
	}

	static Date parseDate(String v, String fmt) {
		if (v == null || v.trim().length() == 0 || v.equalsIgnoreCase("nulldate"))
			return null;
		String[] patterns;
		if (fmt != null) {
			String f = fmt.toLowerCase();
			f = f.replace("yyyy", "YYYY").replace("mon", "MMM").replace("mm", "MM").replace("dd", "DD").replace("hh24", "HH")
					.replace("hh", "HH").replace("mi", "mm").replace("ss", "ss").replace("YYYY", "yyyy").replace("DD", "dd")
					.replace("yy", "yy");
			patterns = new String[] { f };
		} else {
			patterns = new String[] { "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd",
					"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
		}
		for (int i = 0; i < patterns.length; i++) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(patterns[i]);
				sdf.setLenient(false);
				return sdf.parse(v.trim());
			} catch (Exception e) {
				// next pattern
			}
		}
		return null;
	}
}
