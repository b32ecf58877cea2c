// Part of the stand-in for the native SSH library (libtermius): reaches the SSH server through an
// HTTP (CONNECT), SOCKS4 or SOCKS5 proxy and hands sshd a loopback address that relays to it.
package com.valmenex.torsano.libtermius;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class ProxyTunnel {
    private ProxyTunnel() {
    }

    static InetSocketAddress open(ProxyOptions proxy, String host, int port) throws IOException {
        if (proxy == null || proxy.getHost() == null || proxy.getHost().isEmpty()) {
            return new InetSocketAddress(host, port);
        }
        Socket remote = new Socket(proxy.getHost(), proxy.getPort());
        try {
            if (proxy.getType() == ProxyOptions.TYPE_SOCKS4) {
                socks4(remote, proxy, host, port);
            } else if (proxy.getType() == ProxyOptions.TYPE_SOCKS5) {
                socks5(remote, proxy, host, port);
            } else {
                http(remote, proxy, host, port);
            }
        } catch (IOException e) {
            remote.close();
            throw e;
        }
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread relay = new Thread(() -> {
            try (ServerSocket s = server; Socket local = s.accept()) {
                Thread up = pump(local.getInputStream(), remote.getOutputStream());
                pump(remote.getInputStream(), local.getOutputStream()).join();
                up.join();
            } catch (Exception ignored) {
                // either side closed
            } finally {
                try {
                    remote.close();
                } catch (IOException ignored) {
                    // closed already
                }
            }
        }, "ssh-proxy");
        relay.setDaemon(true);
        relay.start();
        return new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getLocalPort());
    }

    private static Thread pump(InputStream in, OutputStream out) {
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[16 * 1024];
            int n;
            try {
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    out.flush();
                }
                out.close();
            } catch (IOException ignored) {
                // the other side closed
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }

    private static boolean hasUser(ProxyOptions proxy) {
        return proxy.getUsername() != null && !proxy.getUsername().isEmpty();
    }

    private static void http(Socket socket, ProxyOptions proxy, String host, int port) throws IOException {
        String target = host + ":" + port;
        StringBuilder request = new StringBuilder("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n");
        if (hasUser(proxy)) {
            String pair = proxy.getUsername() + ":" + (proxy.getPassword() == null ? "" : proxy.getPassword());
            request.append("Proxy-Authorization: Basic ")
                    .append(Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8))).append("\r\n");
        }
        socket.getOutputStream().write(request.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        InputStream in = socket.getInputStream();
        StringBuilder head = new StringBuilder();
        int c;
        while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0) {
            head.append((char) c);
        }
        String[] status = head.toString().split(" ", 3);
        if (status.length < 2 || !status[1].equals("200")) {
            throw new IOException("The proxy refused: " + head.toString().split("\r\n")[0]);
        }
    }

    private static void socks4(Socket socket, ProxyOptions proxy, String host, int port) throws IOException {
        byte[] ip = InetAddress.getByName(host).getAddress();
        byte[] user = hasUser(proxy) ? proxy.getUsername().getBytes(StandardCharsets.UTF_8) : new byte[0];
        OutputStream out = socket.getOutputStream();
        out.write(new byte[]{4, 1, (byte) (port >> 8), (byte) port});
        out.write(ip);
        out.write(user);
        out.write(0);
        byte[] reply = new byte[8];
        new DataInputStream(socket.getInputStream()).readFully(reply);
        if (reply[1] != 90) {
            throw new IOException("The SOCKS4 proxy refused: " + reply[1]);
        }
    }

    private static void socks5(Socket socket, ProxyOptions proxy, String host, int port) throws IOException {
        OutputStream out = socket.getOutputStream();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        out.write(hasUser(proxy) ? new byte[]{5, 2, 0, 2} : new byte[]{5, 1, 0});
        byte[] choice = new byte[2];
        in.readFully(choice);
        if (choice[1] == 2) {
            byte[] user = proxy.getUsername().getBytes(StandardCharsets.UTF_8);
            byte[] pass = (proxy.getPassword() == null ? "" : proxy.getPassword()).getBytes(StandardCharsets.UTF_8);
            out.write(1);
            out.write(user.length);
            out.write(user);
            out.write(pass.length);
            out.write(pass);
            in.readFully(choice);
            if (choice[1] != 0) {
                throw new IOException("The SOCKS5 proxy refused the login");
            }
        } else if (choice[1] != 0) {
            throw new IOException("The SOCKS5 proxy offers no usable login");
        }
        byte[] name = host.getBytes(StandardCharsets.UTF_8);
        out.write(new byte[]{5, 1, 0, 3, (byte) name.length});
        out.write(name);
        out.write(new byte[]{(byte) (port >> 8), (byte) port});
        byte[] reply = new byte[4];
        in.readFully(reply);
        if (reply[1] != 0) {
            throw new IOException("The SOCKS5 proxy refused: " + reply[1]);
        }
        int skip = reply[3] == 1 ? 4 : reply[3] == 4 ? 16 : in.readUnsignedByte();
        in.readFully(new byte[skip + 2]);
    }
}
