// A stand-in for the DrugStore SQL Server used by the app's screens (prescription, over-the-counter sale,
// visits list). It speaks just enough TDS 7.1 (Microsoft's MS-TDS) for the jTDS 1.3.1 driver and hands
// every statement on to an in-memory H2 database in MS SQL Server mode.
package stubs;

import garveria.miladitoshamsi;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_16LE;

public final class DrugStoreServer {
    private static final String SCHEMA_FILE = "stubs/drugstore-schema.sql";
    private static final AtomicInteger DATABASES = new AtomicInteger();
    private static final int PACKET_SIZE = 4096;
    private static final byte[] COLLATION = {0x01, 0x04, (byte) 0xD0, 0x00, 0x00}; // Arabic_CI_AS

    // Token and type codes of MS-TDS.
    private static final int COLMETADATA = 0x81, ROW = 0xD1, DONE = 0xFD, DONEPROC = 0xFE, DONEINPROC = 0xFF,
            ERROR = 0xAA, ENVCHANGE = 0xE3, LOGINACK = 0xAD, RETURNSTATUS = 0x79, RETURNVALUE = 0xAC;
    private static final int INTN = 0x26, FLTN = 0x6D, MONEYN = 0x6E, BITN = 0x68, NVARCHAR = 0xE7;
    private static final int DONE_MORE = 0x01, DONE_ERROR = 0x02, DONE_COUNT = 0x10, DONE_ATTN = 0x20;
    private static final int SP_EXECUTESQL = 10, SP_PREPARE = 11, SP_EXECUTE = 12, SP_UNPREPARE = 15;
    private static final Map<String, Integer> PROC_IDS = Map.of("sp_executesql", SP_EXECUTESQL,
            "sp_prepare", SP_PREPARE, "sp_execute", SP_EXECUTE, "sp_unprepare", SP_UNPREPARE);

    // What H2 lacks of T-SQL: rewritten outside string literals only.
    private static final Pattern LITERAL = Pattern.compile("'(?:[^']|'')*'");
    private static final Pattern OPTION = Pattern.compile("(?i)\\bOPTION\\s*\\([^)]*\\)");
    private static final Pattern PARAM = Pattern.compile("(?i)@P(\\d+)\\b");
    private static final Pattern EXEC = Pattern.compile("(?is)\\s*EXEC(?:UTE)?\\s+([\\w.\\[\\]]+)(.*?)[\\s;]*");
    private static final Pattern UNPREPARE = Pattern.compile("(?is)\\s*EXEC(?:UTE)?\\s+sp_unprepare\\s+(\\d+)[\\s;]*");

    private final String url;
    private final String password;
    private final Connection keeper;
    private final ServerSocket server;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    private DrugStoreServer(int port, String password, String dataFile) throws Exception {
        this.password = password;
        // A unique name per start whose last part, the catalog name, is DrugStore (for DrugStore..Table).
        url = "jdbc:h2:mem:drugstore" + DATABASES.incrementAndGet() + "/DrugStore;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
                + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1";
        keeper = DriverManager.getConnection(url);
        server = new ServerSocket();
        try {
            runScript(Files.readString(Path.of(SCHEMA_FILE)));
            if (dataFile != null) {
                runScript(Files.readString(Path.of(dataFile)).replace("${today}", miladitoshamsi.getCurrentShamsidate()));
            }
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        } catch (Exception e) {
            stop(); // a bad script or a busy port leaves no database behind
            throw e;
        }
        daemon(this::acceptLoop, "drugstore-accept");
    }

    /** Starts a fresh database (schema, then the data file if not null) and a TDS listener on 127.0.0.1:port. */
    public static DrugStoreServer start(int port, String password, String dataFile) throws Exception {
        return new DrugStoreServer(port, password, dataFile);
    }

    /** A plain H2 connection to the same database, schema dbo, for checking rows. */
    public Connection database() throws SQLException {
        Connection c = DriverManager.getConnection(url);
        try (Statement st = c.createStatement()) {
            st.execute("SET SCHEMA dbo");
        }
        return c;
    }

    /** How many client connections are open now. */
    public int openConnections() {
        return clients.size();
    }

    /** Closes the listener and every client connection, and drops the database. */
    public void stop() {
        closeQuietly(server);
        for (Socket s : clients) closeQuietly(s);
        try (Statement st = keeper.createStatement()) {
            st.execute("SHUTDOWN");
        } catch (SQLException ignored) {
            // already gone
        }
    }

    public static void main(String[] args) throws Exception {
        String pw = System.getProperty("drugstore.password");
        if (pw == null) pw = System.getenv().getOrDefault("DB_PASSWORD", "DB_PASSWORD");
        String data = args.length > 0 && !args[0].isBlank() ? args[0] : null;
        start(1433, pw, data);
        System.out.println("DrugStore stand-in (TDS 7.1 for jTDS, H2 behind) listening on 127.0.0.1:1433, user sa"
                + (data == null ? "" : ", data " + data));
        Thread.currentThread().join();
    }

    // ---- stored procedure and function of the DrugStore database (CREATE ALIAS in the schema) ----

    /** dbo.New_ID(date, insurance): the next free visit number. */
    public static int newId(Connection c, String visitDate, int insuranceCode) throws SQLException {
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT COALESCE(MAX(Radif), 0) + 1 FROM dbo.Parsita_Visit")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /** dbo.Insert_Drug_Visit_Detail: one drug row of a visit, arguments in the order the screens send them. */
    public static void insertDrugVisitDetail(Connection c, int radif, String visitDate, int detailKind, String codeP,
            int drugCount, String drugNameFa, long priceTotal, int insuranceCode, long priceDept, int rowNo,
            String datePost, int printed, int isActive) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO dbo.Parsita_Visit_Detail (Radif, Visit_Date,"
                + " Detail_Kind, Code_P, Drug_Count, Drug_Name_Fa, Price_Total, Insurance_Code, Price_Dept, Row_No,"
                + " Date_Post, Printed, Is_Active) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
            Object[] v = {radif, visitDate, detailKind, codeP, drugCount, drugNameFa, priceTotal, insuranceCode,
                    priceDept, rowNo, datePost, printed, isActive};
            for (int i = 0; i < v.length; i++) ps.setObject(i + 1, v[i]);
            ps.executeUpdate();
        }
    }

    // ---- listener ----

    private void runScript(String sql) throws SQLException {
        org.h2.tools.RunScript.execute(keeper, new StringReader(sql));
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                clients.add(s);
                daemon(() -> new Session(s).run(), "drugstore-client-" + s.getPort());
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    private static void daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(AutoCloseable c) {
        try {
            c.close();
        } catch (Exception ignored) {
            // closing anyway
        }
    }

    /** One client connection: LOGIN7, then SQL batches and RPCs until the client goes. */
    private final class Session {
        private final Socket socket;
        private final Map<Integer, String> prepared = new HashMap<>();
        private int nextHandle = 1;
        private DataInputStream in;
        private OutputStream out;
        private Connection db;
        private int lastType; // type of the message read() returned last

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (socket) {
                in = new DataInputStream(socket.getInputStream());
                out = new BufferedOutputStream(socket.getOutputStream());
                byte[] first = read();
                if (lastType != 0x10 || !login(first)) return;
                db = database();
                while (true) {
                    byte[] msg = read();
                    int type = lastType;
                    Out o = new Out();
                    try {
                        switch (type) {
                            case 0x01 -> batch(o, new String(msg, UTF_16LE));
                            case 0x03 -> rpc(o, ByteBuffer.wrap(msg).order(ByteOrder.LITTLE_ENDIAN));
                            case 0x06 -> done(o, DONE, DONE_ATTN, 0);
                            default -> throw new SQLException("Unsupported TDS message type " + type);
                        }
                    } catch (Exception e) {
                        o = new Out();
                        SQLException se = e instanceof SQLException s ? s : null;
                        // Error numbers are H2's vendor codes, or 50000 when there is none, always
                        // at severity 16, not the numbers SQL Server would raise for the same
                        // failure.
                        error(o, se != null && se.getErrorCode() != 0 ? se.getErrorCode() : 50000, 16,
                                se != null ? se.getMessage() : e.toString());
                        done(o, type == 0x03 ? DONEPROC : DONE, DONE_ERROR, 0);
                    }
                    send(o);
                }
            } catch (IOException | SQLException e) {
                // the client went away or the database was dropped
            } finally {
                clients.remove(socket);
                if (db != null) closeQuietly(db);
            }
        }

        // -- packets --

        /** Reads one whole message (all its packets); its type is left in lastType. */
        private byte[] read() throws IOException {
            ByteArrayOutputStream msg = new ByteArrayOutputStream();
            byte[] header = new byte[8];
            do {
                in.readFully(header);
                lastType = header[0] & 0xFF;
                byte[] data = new byte[(((header[2] & 0xFF) << 8) | (header[3] & 0xFF)) - 8];
                in.readFully(data);
                msg.write(data, 0, data.length);
            } while ((header[1] & 0x01) == 0);
            return msg.toByteArray();
        }

        /** Sends a reply (type 0x04), split into packets of the negotiated size. */
        private void send(Out reply) throws IOException {
            byte[] d = reply.toByteArray();
            int pos = 0, id = 1;
            do {
                int n = Math.min(PACKET_SIZE - 8, d.length - pos), len = n + 8;
                boolean last = pos + n == d.length;
                out.write(new byte[] {4, (byte) (last ? 1 : 0), (byte) (len >> 8), (byte) len, 0, 0, (byte) id++, 0});
                out.write(d, pos, n);
                pos += n;
            } while (pos < d.length);
            out.flush();
        }

        // -- login --

        private boolean login(byte[] p) throws IOException {
            ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
            String user = field(b, 40, false), pass = field(b, 44, true), database = field(b, 68, false);
            Out o = new Out();
            // Only the login sa, in any letter case, with the password given to start gets in; SQL
            // Server checks the name and password against its own logins.
            if (!"sa".equalsIgnoreCase(user) || !password.equals(pass)) {
                error(o, 18456, 14, "Login failed for user '" + user + "'.");
                done(o, DONE, DONE_ERROR, 0);
                send(o);
                return false;
            }
            // The database the client names is echoed back as the current one without checking
            // that it exists, while SQL Server refuses a login to a database it does not have.
            o.token(ENVCHANGE, new Out().b(1).bvar(database.isEmpty() ? "DrugStore" : database).bvar("master"));
            o.token(ENVCHANGE, new Out().b(7).b(COLLATION.length).raw(COLLATION).b(0));
            // The packet size is always reported as 4096, whatever size the client asked for in
            // LOGIN7, while SQL Server grants the requested size within its limits.
            o.token(ENVCHANGE, new Out().b(4).bvar(String.valueOf(PACKET_SIZE)).bvar(String.valueOf(PACKET_SIZE)));
            o.token(LOGINACK, new Out().b(1).raw(new byte[] {0x71, 0, 0, 1}).bvar("Microsoft SQL Server")
                    .raw(new byte[] {10, 0, 0x06, 0x40}));
            done(o, DONE, 0, 0);
            send(o);
            return true;
        }

        /** A LOGIN7 string given by (offset, char count) at the given place; passwords are unscrambled. */
        private String field(ByteBuffer b, int at, boolean scrambled) {
            int off = b.getShort(at) & 0xFFFF, len = b.getShort(at + 2) & 0xFFFF;
            char[] cs = new char[len];
            for (int i = 0; i < len; i++) {
                int c = b.getShort(off + 2 * i) & 0xFFFF;
                cs[i] = (char) (scrambled ? (((c >> 4) & 0x0F0F) | ((c << 4) & 0xF0F0)) ^ 0x5A5A : c);
            }
            return new String(cs);
        }

        // -- SQL batches --

        private void batch(Out o, String sql) throws SQLException {
            String u = sql.strip().toUpperCase(Locale.ROOT);
            Matcher unprepare = UNPREPARE.matcher(sql);
            if (u.contains("@@MAX_PRECISION")) {
                execute(o, "SELECT 38", List.of(), false); // jTDS's connect batch; its SET lines change nothing here
            } else if (u.startsWith("SET ") || u.startsWith("IF @@TRANCOUNT")) {
                if (u.startsWith("IF @@TRANCOUNT") && !db.getAutoCommit()) {
                    if (u.contains("ROLLBACK")) db.rollback(); else db.commit();
                }
                if (u.contains("IMPLICIT_TRANSACTIONS ON")) db.setAutoCommit(false);
                if (u.contains("IMPLICIT_TRANSACTIONS OFF")) db.setAutoCommit(true);
                done(o, DONE, 0, 0);
            } else if (unprepare.matches()) {
                prepared.remove(Integer.parseInt(unprepare.group(1)));
                done(o, DONE, 0, 0);
            } else {
                execute(o, sql, List.of(), false);
            }
        }

        /** Runs one statement in H2 (args are @P0, @P1, … in that order) and writes its result and DONE. */
        private void execute(Out o, String sql, List<Object> args, boolean inProc) throws SQLException {
            List<Integer> order = new ArrayList<>();
            String h2sql = rewrite(sql, order);
            int doneType = inProc ? DONEINPROC : DONE, more = inProc ? DONE_MORE : 0;
            try (PreparedStatement ps = db.prepareStatement(h2sql)) {
                for (int i = 0; i < order.size(); i++) {
                    if (order.get(i) >= args.size()) throw new SQLException("No value for @P" + order.get(i));
                    ps.setObject(i + 1, args.get(order.get(i)));
                }
                if (!ps.execute()) {
                    done(o, doneType, DONE_COUNT | more, Math.max(ps.getUpdateCount(), 0));
                    return;
                }
                ResultSet rs = ps.getResultSet();
                ResultSetMetaData md = rs.getMetaData();
                if (h2sql.startsWith("CALL ") && md.getColumnCount() == 1 && md.getColumnType(1) == Types.NULL) {
                    done(o, doneType, more, 0); // a void procedure: H2's one NULL column is no result set
                } else {
                    int rows = resultSet(o, rs);
                    done(o, doneType, DONE_COUNT | more, rows);
                }
            }
        }

        /** Writes COLMETADATA and ROW tokens; returns the row count. */
        private int resultSet(Out o, ResultSet rs) throws SQLException {
            try (rs) {
                ResultSetMetaData md = rs.getMetaData();
                int n = md.getColumnCount();
                char[] kind = new char[n];
                o.b(COLMETADATA).s16(n);
                for (int i = 0; i < n; i++) {
                    kind[i] = switch (md.getColumnType(i + 1)) {
                        case Types.TINYINT, Types.SMALLINT, Types.INTEGER -> 'I';
                        case Types.BIGINT -> 'L';
                        // DECIMAL and NUMERIC columns go out as money when their scale is 4 and as
                        // 8-byte floats otherwise, whereas SQL Server sends them as decimal values
                        // with their own precision and scale.
                        case Types.DECIMAL, Types.NUMERIC -> md.getScale(i + 1) == 4 ? 'M' : 'F'; // scale 4: money
                        case Types.REAL, Types.FLOAT, Types.DOUBLE -> 'F';
                        // Every other column type, dates and booleans included, is sent as
                        // NVARCHAR text cut to 4000 characters, unlike SQL Server, which sends
                        // each type in its own form and whole nvarchar(max) values.
                        default -> 'S';
                    };
                    o.s16(0).s16(0x0009);
                    switch (kind[i]) {
                        case 'I' -> o.b(INTN).b(4);
                        case 'L' -> o.b(INTN).b(8);
                        case 'F' -> o.b(FLTN).b(8);
                        case 'M' -> o.b(MONEYN).b(8);
                        default -> o.b(NVARCHAR).s16(8000).raw(COLLATION);
                    }
                    o.bvar(md.getColumnLabel(i + 1));
                }
                int rows = 0;
                while (rs.next()) {
                    rows++;
                    o.b(ROW);
                    for (int i = 0; i < n; i++) {
                        switch (kind[i]) {
                            case 'I' -> { int v = rs.getInt(i + 1); if (rs.wasNull()) o.b(0); else o.b(4).i32(v); }
                            case 'L' -> { long v = rs.getLong(i + 1); if (rs.wasNull()) o.b(0); else o.b(8).i64(v); }
                            case 'M' -> { // ten-thousandths, high then low 32 bits
                                BigDecimal v = rs.getBigDecimal(i + 1);
                                if (v == null) o.b(0);
                                else { long m = v.movePointRight(4).longValueExact(); o.b(8).i32((int) (m >>> 32)).i32((int) m); }
                            }
                            case 'F' -> {
                                double v = rs.getDouble(i + 1);
                                if (rs.wasNull()) o.b(0); else o.b(8).i64(Double.doubleToLongBits(v));
                            }
                            default -> {
                                String v = rs.getString(i + 1);
                                if (v == null) o.s16(0xFFFF);
                                else {
                                    byte[] t = (v.length() > 4000 ? v.substring(0, 4000) : v).getBytes(UTF_16LE);
                                    o.s16(t.length).raw(t);
                                }
                            }
                        }
                    }
                }
                return rows;
            }
        }

        // -- RPC: sp_prepare / sp_execute / sp_unprepare / sp_executesql --

        private void rpc(Out o, ByteBuffer b) throws SQLException {
            int len = b.getShort() & 0xFFFF, proc;
            if (len == 0xFFFF) {
                proc = b.getShort() & 0xFFFF;
            } else {
                byte[] name = new byte[2 * len];
                b.get(name);
                proc = PROC_IDS.getOrDefault(new String(name, UTF_16LE).toLowerCase(Locale.ROOT), -1);
            }
            b.getShort(); // option flags
            List<Object> p = new ArrayList<>();
            while (b.hasRemaining()) p.add(param(b));
            switch (proc) {
                case SP_PREPARE -> {
                    int handle = nextHandle++;
                    prepared.put(handle, (String) p.get(2));
                    o.b(RETURNSTATUS).i32(0);
                    o.b(RETURNVALUE).s16(0).bvar("@handle").b(1).s16(0).s16(0).b(INTN).b(4).b(4).i32(handle);
                }
                case SP_EXECUTE -> {
                    int handle = ((Number) p.get(0)).intValue();
                    String sql = prepared.get(handle);
                    if (sql == null) throw new SQLException("Could not find prepared statement with handle " + handle);
                    execute(o, sql, p.subList(1, p.size()), true);
                    o.b(RETURNSTATUS).i32(0);
                }
                case SP_EXECUTESQL -> {
                    execute(o, (String) p.get(0), p.subList(Math.min(2, p.size()), p.size()), true);
                    o.b(RETURNSTATUS).i32(0);
                }
                case SP_UNPREPARE -> {
                    prepared.remove(((Number) p.get(0)).intValue());
                    o.b(RETURNSTATUS).i32(0);
                }
                // Only these four system procedures are served; any other procedure, like a
                // parameter type other than those read below, ends in error 50000, whereas SQL
                // Server runs other stored procedures over RPC.
                default -> throw new SQLException("Unsupported remote procedure " + proc);
            }
            done(o, DONEPROC, 0, 0);
        }

        /** One RPC parameter: name, status, TYPE_INFO and value; returns the value. */
        private Object param(ByteBuffer b) throws SQLException {
            int nameLength = b.get() & 0xFF;
            b.position(b.position() + 2 * nameLength + 1); // name, status
            int type = b.get() & 0xFF;
            switch (type) {
                case INTN, FLTN, BITN -> {
                    b.get(); // max length
                    int len = b.get() & 0xFF;
                    if (len == 0) return null;
                    if (type == BITN) return b.get() != 0;
                    if (type == FLTN) return len == 4 ? (double) b.getFloat() : b.getDouble();
                    return switch (len) {
                        case 1 -> b.get() & 0xFF;
                        case 2 -> (int) b.getShort();
                        case 4 -> b.getInt();
                        default -> b.getLong();
                    };
                }
                case NVARCHAR -> {
                    b.position(b.position() + 2 + COLLATION.length); // max length, collation
                    int len = b.getShort() & 0xFFFF;
                    if (len == 0xFFFF) return null;
                    byte[] v = new byte[len];
                    b.get(v);
                    return new String(v, UTF_16LE);
                }
                default -> throw new SQLException("Unsupported RPC parameter type 0x" + Integer.toHexString(type));
            }
        }
    }

    // ---- T-SQL → H2 ----

    /** Strips OPTION (…), turns @Pn into ? (their numbers go to order) and EXEC[UTE] name args into CALL name(args). */
    static String rewrite(String sql, List<Integer> order) {
        // OPTION (…) query hints are deleted here rather than applied as SQL Server would.
        String s = outsideLiterals(sql, t -> OPTION.matcher(t).replaceAll(""));
        s = outsideLiterals(s, t -> {
            Matcher m = PARAM.matcher(t);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                order.add(Integer.parseInt(m.group(1)));
                m.appendReplacement(sb, "?");
            }
            return m.appendTail(sb).toString();
        });
        Matcher exec = EXEC.matcher(s);
        return exec.matches() ? "CALL " + exec.group(1) + "(" + exec.group(2).strip() + ")" : s;
    }

    private static String outsideLiterals(String sql, UnaryOperator<String> f) {
        Matcher m = LITERAL.matcher(sql);
        StringBuilder sb = new StringBuilder();
        int last = 0;
        while (m.find()) {
            sb.append(f.apply(sql.substring(last, m.start()))).append(m.group());
            last = m.end();
        }
        return sb.append(f.apply(sql.substring(last))).toString();
    }

    // ---- token writing ----

    private static void error(Out o, int number, int severity, String message) {
        o.token(ERROR, new Out().i32(number).b(1).b(severity).usvar(message).bvar("DrugStore").bvar("").s16(1));
    }

    private static void done(Out o, int type, int status, int count) {
        o.b(type).s16(status).s16(type == DONE ? 0 : 0xE0).i32(count);
    }

    /** A little-endian byte builder for TDS tokens. */
    private static final class Out extends ByteArrayOutputStream {
        Out b(int v) { write(v); return this; }
        Out s16(int v) { return b(v).b(v >> 8); }
        Out i32(int v) { return s16(v).s16(v >> 16); }
        Out i64(long v) { return i32((int) v).i32((int) (v >> 32)); }
        Out raw(byte[] d) { write(d, 0, d.length); return this; }
        Out bvar(String s) { return b(s.length()).raw(s.getBytes(UTF_16LE)); }
        Out usvar(String s) { return s16(s.length()).raw(s.getBytes(UTF_16LE)); }
        Out token(int type, Out body) { return b(type).s16(body.size()).raw(body.toByteArray()); }
    }
}
