/*
 * Stand-in for Microsoft SQL Server, which cannot run here; it is not SQL Server. It listens on
 * 127.0.0.1:1433 (config/sysgm), speaks the part of TDS that mssql-jdbc 9.4.1 uses for Database
 * (PRELOGIN without encryption, LOGIN7, RPC sp_executesql / sp_prepexec) and runs each statement in
 * an embedded H2 database, where config/SIGMASTERISK.sql creates the table.
 * Uso: SqlServerStub [usuario senha], por padrao os de config/sysgm.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SqlServerStub {

    static Connection h2;
    static String user = "sigma", pass = "sigma";
    static final AtomicInteger abertas = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        if (args.length == 2) {
            user = args[0];
            pass = args[1];
        }
        h2 = DriverManager.getConnection("jdbc:h2:mem:sigma;INIT=RUNSCRIPT FROM 'config/SIGMASTERISK.sql'");
        ServerSocket ss = new ServerSocket(1433, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("SQL Server (stand-in) ouvindo em 127.0.0.1:1433");
        while (true) {
            Socket s = ss.accept();
            Thread t = new Thread(() -> atende(s));
            t.setDaemon(true);
            t.start();
        }
    }

    static void atende(Socket s) {
        abertas.incrementAndGet();
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                ByteArrayOutputStream msg = new ByteArrayOutputStream();
                byte[] h = new byte[8];
                do {
                    in.readFully(h);
                    byte[] b = new byte[((h[2] & 255) << 8 | h[3] & 255) - 8];
                    in.readFully(b);
                    msg.write(b);
                } while ((h[1] & 1) == 0);
                ByteBuffer m = ByteBuffer.wrap(msg.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
                ByteBuffer r = ByteBuffer.allocate(4000).order(ByteOrder.LITTLE_ENDIAN);
                if (h[0] == 0x12) {
                    // VERSION 15.0 e ENCRYPTION 2 (nao suportada)
                    r.put(new byte[] {0, 0, 11, 0, 6, 1, 0, 17, 0, 1, -1, 15, 0, 0, 0, 0, 0, 2});
                } else if (h[0] == 0x10) {
                    String u = texto(m, m.getShort(40), m.getShort(42));
                    byte[] p = new byte[m.getShort(46) * 2];
                    m.position(m.getShort(44)).get(p);
                    for (int i = 0; i < p.length; i++) {
                        int b = p[i] ^ 0xA5;
                        p[i] = (byte) ((b & 15) << 4 | (b >> 4) & 15);
                    }
                    // Only the user name and password are checked. The requested database is
                    // ignored in this stub, while SQL Server rejects a login to a database that
                    // does not exist.
                    if (u.equals(user) && new String(p, StandardCharsets.UTF_16LE).equals(pass)) {
                        r.put((byte) 0xE3).putShort((short) 8).put(new byte[] {7, 5, 9, 4, -48, 0, 52, 0});
                        r.put((byte) 0xAD).putShort((short) 10).put((byte) 1).putInt(Integer.reverseBytes(0x74000004));
                        r.put(new byte[] {0, 15, 0, 0, 0});
                        done(r, 0, 0, 0);
                    } else {
                        erro(r, 18456, "Login failed for user '" + u + "'.");
                    }
                } else if (h[0] == 3) {
                    executa(m, r);
                } else {
                    // Any other packet, an SQL batch included, runs nothing here and gets only a
                    // DONE token, while SQL Server would execute the batch.
                    done(r, 0, 0, 0);
                }
                byte[] o = new byte[r.position() + 8];
                ByteBuffer.wrap(o).put(new byte[] {4, 1}).putShort((short) o.length).put(6, (byte) 1);
                System.arraycopy(r.array(), 0, o, 8, r.position());
                s.getOutputStream().write(o);
            }
        } catch (Exception e) {
            // conexao encerrada pelo cliente
        }
        abertas.decrementAndGet();
    }

    static void executa(ByteBuffer m, ByteBuffer r) {
        m.position(m.getInt(0) + 2);
        int proc = m.getShort();
        m.position(m.position() + 2);
        List<Object> par = new ArrayList<>();
        while (m.hasRemaining()) {
            m.position(m.position() + 1 + m.get() * 2 + 1);
            int tipo = m.get() & 255;
            if (tipo == 0xE7) {
                m.position(m.position() + 7);
                int n = m.getShort() & 0xFFFF;
                par.add(n == 0xFFFF ? null : texto(m, m.position(), n / 2));
            } else {
                m.get();
                par.add(m.get() == 0 ? null : (Object) m.getInt());
            }
        }
        if (proc == 13) {
            par.remove(0);
            par.add(0, par.remove(1));
        }
        String sql = ((String) par.get(0)).replaceAll("@P\\d+", "?");
        List<Object> valores = par.subList(2, par.size());
        try {
            synchronized (h2) {
                PreparedStatement ps = h2.prepareStatement(sql);
                for (int i = 0; i < valores.size(); i++) {
                    ps.setObject(i + 1, valores.get(i));
                }
                // Every RPC is run as an update, so no result set ever comes back here, unlike SQL
                // Server, which returns the rows of a query.
                int linhas = ps.executeUpdate();
                System.out.println(sql + " " + valores + ": " + linhas + " linha(s)");
                done(r, 0x10, 0xC3, linhas);
            }
        } catch (SQLException e) {
            System.out.println(sql + " " + valores + ": " + e.getMessage());
            erro(r, e.getErrorCode(), e.getMessage());
        }
    }

    static String texto(ByteBuffer m, int pos, int chars) {
        byte[] b = new byte[chars * 2];
        m.position(pos).get(b);
        return new String(b, StandardCharsets.UTF_16LE);
    }

    static void erro(ByteBuffer r, int numero, String msg) {
        r.put((byte) 0xAA).putShort((short) (14 + msg.length() * 2)).putInt(numero).put((byte) 1).put((byte) 16);
        r.putShort((short) msg.length()).put(msg.getBytes(StandardCharsets.UTF_16LE)).put(new byte[] {0, 0, 1, 0, 0, 0});
        done(r, 2, 0, 0);
    }

    static void done(ByteBuffer r, int status, int comando, long linhas) {
        r.put((byte) 0xFD).putShort((short) status).putShort((short) comando).putLong(linhas);
    }
}
