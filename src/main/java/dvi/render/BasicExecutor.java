/*
 * Decodes a DVI instruction stream one opcode at a time and forwards each decoded command to a
 * DviExecutorHandler through overridable do* methods. execute builds a fresh context holding the
 * data, its input and the handler, and calls begin. It then loops on executeOneCommand until the
 * context's terminate flag is set or the input raises EOFException, calls end, and closes the
 * input. Each command type has a want* hook. When a hook returns false, that command's operands
 * are skipped without decoding and no do* call is made. The context also records the byte range of
 * the current command, which handlers can query from inside their callbacks.
 */
package dvi.render;

import dvi.DviByteRange;
import dvi.DviException;
import dvi.DviFontSpec;
import dvi.DviObject;
import dvi.DviUnit;
import dvi.api.DviContextSupport;
import dvi.api.DviData;
import dvi.api.DviExecutor;
import dvi.api.DviExecutorContext;
import dvi.api.DviExecutorHandler;
import dvi.api.DviInput;
import dvi.cmd.DviBop;
import dvi.cmd.DviPostPost;
import dvi.cmd.DviPostamble;
import dvi.cmd.DviPreamble;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class BasicExecutor extends DviObject implements DviExecutor {

    /**
     * Per-run state shared by the decode loop and the handler callbacks: the input being read, the
     * current opcode, its byte range, and the flag that stops the loop.
     */
    protected static class DviExecutorContextImpl extends DviObject implements DviExecutorContext {

        private DviData data;
        private DviInput in;
        private DviExecutorHandler handler;
        private int command;
        /**
         * Offset of the opcode byte of the command now being decoded.
         */
        private long commandBegin;
        /**
         * Starts equal to commandBegin and moves to the last operand byte only when
         * commandDetermined runs. Commands that are skipped or ignored keep a range covering just
         * the opcode.
         */
        private long commandEnd;
        /**
         * Checked before each command. Setting it from a handler callback stops the loop after the
         * current command.
         */
        private boolean terminate = false;

        public DviExecutorContextImpl(final DviContextSupport dcs) {
            super(dcs);
        }

        @Override
        public DviData getData() {
            return this.data;
        }

        @Override
        public int getCommand() {
            return this.command;
        }

        @Override
        public DviByteRange getCommandRange() {
            return new DviByteRange(this.commandBegin, this.commandEnd);
        }

        @Override
        public void setTerminate(final boolean f) {
            this.terminate = f;
        }

        /**
         * Runs after a command's operands are read and before its do* call, so getCommandRange
         * inside a handler spans opcode and operands. For example, right2 at offset 100 gives
         * 100..102.
         */
        private void commandDetermined() {
            this.commandEnd = this.in.getOffset() - 1; //オフセットはコマンド末尾の次を指しているから、ひとつ引く。
        }

    }

    public BasicExecutor(final DviContextSupport dcs) {
        super(dcs);
    }

    /**
     * Shared instance substituted when execute receives a null handler.
     */
    private static final DviExecutorHandler defaultHandler = new EmptyHandler();

    /**
     * Context of the most recent execute call. Each call replaces it, and begin, end and every do*
     * method forward to its handler, so they work only once execute has set it.
     */
    private DviExecutorContextImpl ctx;

    @Override
    public void execute(final DviData data) throws DviException {
        this.execute(data, null);
    }

    protected DviExecutorContextImpl getExecutorContext() {
        return this.ctx;
    }

    @Override
    public void execute(final DviData data, final DviExecutorHandler handler) throws DviException {
        // A new context per run means the opcode, byte range and terminate flag never carry over
        // from an earlier run.
        this.ctx = new DviExecutorContextImpl(this);
        this.ctx.data = data;
        this.ctx.handler = handler != null ? handler : defaultHandler;
        this.ctx.in = data.getInput();
        this.ctx.terminate = false;

        if (this.ctx.handler == null) { throw new NullPointerException("handler is null"); }
        if (this.ctx.data == null) { throw new NullPointerException("data is null"); }
        if (this.ctx.in == null) { throw new NullPointerException("input is null"); }

        try {
            this.begin(this.ctx);
            try {
                while (!this.ctx.terminate) {
                    this.executeOneCommand(this.ctx);
                }
            } catch (final EOFException e) {
                this.end();
                return;
            } catch (final Throwable e) {
                this.end();
                throw e;
            }
            this.end();
        } catch (final DviException ex) {
            throw ex;
        } catch (final Throwable ex) {
            ex.printStackTrace();
            throw new DviException(ex);
        } finally {
            // Once execution reaches the try, the input is closed on every exit, including when
            // end throws. A failure while closing is swallowed so it does not replace the run's
            // own result or exception.
            try {
                this.ctx.in.close();
            } catch (final IOException e) {
                // ignore failures while closing the input
            }
        }
    }

    //コマンドを実行する
    protected void executeOneCommand(final DviExecutorContextImpl ctx) throws IOException, DviException {
        final DviInput in = ctx.in;
        // Offset before the opcode, so the command's range starts at the opcode byte itself.
        final long offset = in.getOffset();
        ctx.commandEnd = offset;
        ctx.commandBegin = offset;

        // readU1 yields 0..255, which selects exactly one of the branches below.
        final int opcode = in.readU1();
        ctx.command = opcode;
        int t = opcode;

        // The opcode is itself the character code, so no operand bytes follow.
        if (t <= 127) { // set_char_0..set_char_127
            if (this.wantSet()) {
                ctx.commandDetermined();
                this.doSet(t);
            }
        } else if (171 <= t && t <= 234) { // fnt_num_0..fnt_num_63
            if (this.wantSelectFont()) {
                ctx.commandDetermined();
                this.doSelectFont(t - 171);
            }
        } else {
            switch (t) {
                case 128: // set1..set4
                case 129:
                case 130:
                case 131: {
                    // Operand width follows the opcode: 128 reads one byte and 131 reads four. For
                    // example, 130 reads a three-byte character code.
                    final int alen = t - 128 + 1;
                    if (this.wantSet()) {
                        final int code = in.readU(alen);
                        ctx.commandDetermined();
                        this.doSet(code);
                    } else {
                        in.skip(alen);
                    }
                    break;
                }
                case 132: { // set_rule
                    if (this.wantSetRule()) {
                        // Height precedes width in the stream, while doSetRule takes width first,
                        // so the two values are swapped in the call.
                        final int h = in.readS4();
                        final int w = in.readS4();
                        ctx.commandDetermined();
                        this.doSetRule(w, h);
                    } else {
                        // Skips the two four-byte operands of the rule.
                        in.skip(8);
                    }
                    break;
                }
                case 133: // put1..put4
                case 134:
                case 135:
                case 136: {
                    // Same width rule as set: opcode 133 takes one byte and 136 takes four.
                    final int alen = t - 133 + 1;
                    if (this.wantPut()) {
                        final int code = in.readU(alen);
                        ctx.commandDetermined();
                        this.doPut(code);
                    } else {
                        in.skip(alen);
                    }
                    break;
                }
                case 137: { // put_rule
                    if (this.wantPutRule()) {
                        // Read in stream order, height then width, and passed to doPutRule width
                        // first.
                        final int h = in.readS4();
                        final int w = in.readS4();
                        ctx.commandDetermined();
                        this.doPutRule(w, h);
                    } else {
                        in.skip(8);
                    }
                    break;
                }
                case 138: { // nop
                    if (this.wantNop()) {
                        ctx.commandDetermined();
                        this.doNop();
                    }
                    break;
                }
                case 139: { // bop
                    if (this.wantBop()) {
                        // Ten four-byte signed counters followed by a four-byte back pointer, read
                        // in that order.
                        final int[] count = new int[10];
                        for (int i = 0; i < count.length; ++i) {
                            count[i] = in.readS4();
                        }
                        final int backPointer = in.readS4();
                        ctx.commandDetermined();
                        this.doBop(new DviBop(count, backPointer));
                    } else {
                        // 10 counters × 4 bytes + 4 bytes of back pointer = 44 bytes, matching the
                        // reads above.
                        in.skip(4 * 10 + 4);
                    }
                    break;
                }
                case 140: { // eop
                    if (this.wantEop()) {
                        ctx.commandDetermined();
                        this.doEop();
                    }
                    break;
                }
                case 141: { // push
                    if (this.wantPush()) {
                        ctx.commandDetermined();
                        this.doPush();
                    }
                    break;
                }
                case 142: { // pop
                    if (this.wantPop()) {
                        ctx.commandDetermined();
                        this.doPop();
                    }
                    break;
                }
                case 143: // right1..right4
                case 144:
                case 145:
                case 146: {
                    // Movement operands are signed, so right3 with bytes 0xFF 0xFF 0xFE moves by
                    // -2.
                    final int alen = t - 143 + 1;
                    if (this.wantRight()) {
                        final int dh = in.readS(alen);
                        ctx.commandDetermined();
                        this.doRight(dh);
                    } else {
                        in.skip(alen);
                    }
                    break;
                }
                case 147: { // w0
                    if (this.wantW0()) {
                        ctx.commandDetermined();
                        this.doW0();
                    }
                    break;
                }
                case 148: // w1..w4
                case 149:
                case 150:
                case 151: {
                    // Opcode 148 takes a one-byte signed amount and 151 a four-byte one. The w0
                    // branch above carries none.
                    final int alen = t - 148 + 1;
                    if (this.wantW()) {
                        final int dh = in.readS(alen);
                        ctx.commandDetermined();
                        this.doW(dh);
                    } else {
                        in.skip(alen);
                    }
                    break;
                }
                case 152: { // x0
                    if (this.wantX0()) {
                        ctx.commandDetermined();
                        this.doX0();
                    }
                    break;
                }
                case 153: // x1..x4
                case 154:
                case 155:
                case 156: {
                    // Same layout as w: opcode 153 takes one byte and 156 takes four, all signed.
                    final int alen = t - 153 + 1;
                    if (this.wantX()) {
                        final int dh = in.readS(alen);
                        ctx.commandDetermined();
                        this.doX(dh);
                    } else {
                        in.skip(alen);
                    }
                    break;
                }
                case 157: // down1..down4
                case 158:
                case 159:
                case 160: {
                    // Vertical moves use the same scheme, with down1 at 157 taking one signed
                    // byte.
                    final int alen = t - 157 + 1;
                    if (this.wantDown()) {
                        final int dv = in.readS(alen);
                        ctx.commandDetermined();
                        this.doDown(dv);
                    } else {
                        in.skip(alen);
                    }
                    break;
                }
                case 161: { // y0
                    if (this.wantY0()) {
                        ctx.commandDetermined();
                        this.doY0();
                    }
                    break;
                }
                case 162: // y1..y4
                case 163:
                case 164:
                case 165: {
                    // Opcode 162 takes one signed byte and 165 takes four, while y0 carries no
                    // operand.
                    final int alen = t - 162 + 1;
                    if (this.wantY()) {
                        final int dv = in.readS(alen);
                        ctx.commandDetermined();
                        this.doY(dv);
                    } else {
                        in.skip(alen);
                    }
                    break;
                }
                case 166: { // z0
                    if (this.wantZ0()) {
                        ctx.commandDetermined();
                        this.doZ0();
                    }
                    break;
                }
                case 167: // z1..z4
                case 168:
                case 169:
                case 170: {
                    // Opcode 167 takes one signed byte and 170 takes four, while z0 carries no
                    // operand.
                    final int alen = t - 167 + 1;
                    if (this.wantZ()) {
                        final int dv = in.readS(alen);
                        ctx.commandDetermined();
                        this.doZ(dv);
                    } else {
                        in.skip(alen);
                    }
                    break;
                }
                case 235: // fnt1..fnt4
                case 236:
                case 237:
                case 238: {
                    // Explicit font selection: fnt1 reads a one-byte unsigned number and fnt4 a
                    // four-byte one.
                    final int alen = t - 235 + 1;
                    if (this.wantSelectFont()) {
                        final int fn = in.readU(alen);
                        ctx.commandDetermined();
                        this.doSelectFont(fn);
                    } else {
                        in.skip(alen);
                    }
                    break;
                }
                case 239: // xxx1..xxx4
                case 240:
                case 241:
                case 242: {
                    final int alen = t - 239 + 1;
                    // The length is read even when the special is not wanted, because skipping
                    // needs it. For xxx4, a leading byte of 0x80 or more makes readU negative,
                    // which is rejected here rather than passed on to readBytes or skip.
                    final int k = in.readU(alen);
                    if (k < 0) { throw new IOException("illegal length of special: " + k); }
                    if (this.wantSpecial()) {
                        final byte[] xxx = readBytes(in, k);
                        ctx.commandDetermined();
                        this.doSpecial(xxx);
                    } else {
                        in.skip(k);
                    }
                    break;
                }
                case 243: // fnt_def1..fnt_def4
                case 244:
                case 245:
                case 246: {
                    final int alen = t - 243 + 1;
                    if (this.wantDefineFont()) {
                        // Operand layout: a font number of alen bytes, three four-byte signed
                        // values, two one-byte lengths, then al + nl name bytes.
                        final int fn = in.readU(alen);
                        final int cs = in.readS4();
                        final int ss = in.readS4();
                        final int ds = in.readS4();
                        final int al = in.readU1();
                        final int nl = in.readU1();
                        final byte[] fontName = new byte[al + nl];
                        in.readFully(fontName);
                        ctx.commandDetermined();
                        this.doDefineFont(fn, DviFontSpec.getInstance(cs, ss, ds, al, nl, fontName));
                    } else {
                        // Skips the font number and the three four-byte values, 13 bytes for
                        // opcode 243. It then must read both length bytes to know how many name
                        // bytes follow.
                        in.skip(alen + 4 + 4 + 4);
                        final int al = in.readU1();
                        final int nl = in.readU1();
                        in.skip(al + nl);
                    }
                    break;
                }

                case 247: { // pre
                    if (this.wantPre()) {
                        // Operands: one unsigned byte, three four-byte signed values turned into a
                        // DviUnit, one length byte, then that many comment bytes.
                        final int idByte = in.readU1();
                        final int num = in.readS4();
                        final int den = in.readS4();
                        final int mag = in.readS4();
                        final int commentSize = in.readU1();
                        final byte[] comment = new byte[commentSize];
                        in.readFully(comment);
                        ctx.commandDetermined();
                        this.doPre(new DviPreamble(idByte, DviUnit.getInstance(num, den, mag), comment));
                    } else {
                        // The fixed part is 1 + 4 + 4 + 4 = 13 bytes. The following length byte
                        // sizes the variable comment.
                        in.skip(1 + 4 + 4 + 4);
                        final int commentSize = in.readU1();
                        in.skip(commentSize);
                    }
                    break;
                }
                case 248: { // post
                    if (this.wantPost()) {
                        final int firstBackPointer = in.readS4();
                        final int num = in.readS4();
                        final int den = in.readS4();
                        final int mag = in.readS4();
                        final int maxV = in.readS4();
                        final int maxH = in.readS4();
                        // The last two operands are two-byte unsigned values, after six four-byte
                        // signed ones.
                        final int maxStackDepth = in.readU2();
                        final int totalPages = in.readU2();
                        ctx.commandDetermined();
                        this.doPost(new DviPostamble(firstBackPointer, DviUnit.getInstance(num, den, mag), maxV, maxH, maxStackDepth, totalPages));
                    } else {
                        // 6 × 4 + 2 × 2 = 28 bytes, matching the reads above.
                        in.skip(4 + 4 + 4 + 4 + 4 + 4 + 2 + 2);
                    }
                    break;
                }
                case 249: { // post_post
                    if (this.wantPostPost()) {
                        final int postamblePointer = in.readS4();
                        final int idByte = in.readU1();
                        ctx.commandDetermined();
                        this.doPostPost(new DviPostPost(postamblePointer, idByte));
                    } else {
                        in.skip(4 + 1);
                    }
                    // Set whether or not post_post was wanted, so the loop stops here and nothing
                    // after it is read.
                    ctx.setTerminate(true);
                    break;
                }
                // Opcodes 250..255 carry no operands and reach no handler. Their range covers only
                // the opcode byte, because offset - 1 equals commandBegin.
                case 250: // undefined
                case 251:
                case 252:
                case 253:
                case 254: {
                    // No Operation.
                    ctx.commandDetermined();
                    break;
                }
                case 255: {
                    // No Operation.
                    ctx.commandDetermined();
                    break;
                }
                default: {
                    // Reached only if an input returns a value outside 0..255, since every value
                    // in that range is handled above.
                    throw new IllegalStateException("Illegal executer state.");
                }
            }
        }
    }

    /**
     * Upper bound on the bytes readBytes allocates and reads in one step.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * Reads len bytes in chunks of at most READ_CHUNK_SIZE. A full chunk reuses one array, and
     * only the final short piece gets a new one. For example, 20000 reads as 8192, 8192 and 3616.
     * A len of 0 returns an empty array.
     */
    private static byte[] readBytes(final DviInput in, final int len) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, READ_CHUNK_SIZE));
        final byte[] chunk = new byte[Math.min(len, READ_CHUNK_SIZE)];
        int left = len;
        while (left > 0) {
            final int n = Math.min(left, chunk.length);
            final byte[] part = n == chunk.length ? chunk : new byte[n];
            in.readFully(part);
            out.write(part, 0, n);
            left -= n;
        }
        return out.toByteArray();
    }

    /**
     * Each want* hook returns true here. An override returning false makes executeOneCommand skip
     * that command's operands and its do* call.
     */
    public boolean wantSet() { return true; }
    public boolean wantPut() { return true; }
    public boolean wantSelectFont() { return true; }
    public boolean wantSpecial() { return true; }
    public boolean wantSetRule() { return true; }
    public boolean wantPutRule() { return true; }
    public boolean wantDefineFont() { return true; }
    public boolean wantRight() { return true; }
    public boolean wantW() { return true; }
    public boolean wantW0() { return true; }
    public boolean wantX() { return true; }
    public boolean wantX0() { return true; }
    public boolean wantDown() { return true; }
    public boolean wantY() { return true; }
    public boolean wantY0() { return true; }
    public boolean wantZ() { return true; }
    public boolean wantZ0() { return true; }
    public boolean wantPush() { return true; }
    public boolean wantPop() { return true; }
    public boolean wantNop() { return true; }
    public boolean wantBop() { return true; }
    public boolean wantEop() { return true; }
    public boolean wantPre() { return true; }
    public boolean wantPost() { return true; }
    public boolean wantPostPost() { return true; }

    /**
     * Receives the context as a parameter but calls this.ctx's handler. When called from execute
     * these are the same object.
     */
    @Override
    public void begin(final DviExecutorContext ctx) throws DviException {
        this.ctx.handler.begin(ctx);
    }

    @Override
    public void end() throws DviException {
        this.ctx.handler.end();
    }

    /**
     * Each do* method only forwards to the current handler. A subclass overriding one without
     * calling super keeps that command from reaching the handler.
     */
    @Override
    public void doSet(final int code) throws DviException {
        this.ctx.handler.doSet(code);
    }

    @Override
    public void doSetRule(final int w, final int h) throws DviException {
        this.ctx.handler.doSetRule(w, h);
    }

    @Override
    public void doPut(final int code) throws DviException {
        this.ctx.handler.doPut(code);
    }

    @Override
    public void doPutRule(final int w, final int h) throws DviException {
        this.ctx.handler.doPutRule(w, h);
    }

    @Override
    public void doNop() throws DviException {
        this.ctx.handler.doNop();
    }

    @Override
    public void doSelectFont(final int fn) throws DviException {
        this.ctx.handler.doSelectFont(fn);
    }

    @Override
    public void doDefineFont(final int fn, final DviFontSpec fs) throws DviException {
        this.ctx.handler.doDefineFont(fn, fs);
    }

    @Override
    public void doPush() throws DviException {
        this.ctx.handler.doPush();
    }

    @Override
    public void doPop() throws DviException {
        this.ctx.handler.doPop();
    }

    @Override
    public void doPre(final DviPreamble preamble) throws DviException {
        this.ctx.handler.doPre(preamble);
    }

    @Override
    public void doBop(final DviBop bop) throws DviException {
        this.ctx.handler.doBop(bop);
    }

    @Override
    public void doEop() throws DviException {
        this.ctx.handler.doEop();
    }

    @Override
    public void doPost(final DviPostamble postamble) throws DviException {
        this.ctx.handler.doPost(postamble);
    }

    @Override
    public void doPostPost(final DviPostPost postPost) throws DviException {
        this.ctx.handler.doPostPost(postPost);
    }

    @Override
    public void doRight(final int by) throws DviException {
        this.ctx.handler.doRight(by);
    }

    @Override
    public void doW(final int by) throws DviException {
        this.ctx.handler.doW(by);
    }

    @Override
    public void doW0() throws DviException {
        this.ctx.handler.doW0();
    }

    @Override
    public void doX(final int by) throws DviException {
        this.ctx.handler.doX(by);
    }

    @Override
    public void doX0() throws DviException {
        this.ctx.handler.doX0();
    }

    @Override
    public void doDown(final int by) throws DviException {
        this.ctx.handler.doDown(by);
    }

    @Override
    public void doY(final int by) throws DviException {
        this.ctx.handler.doY(by);
    }

    @Override
    public void doY0() throws DviException {
        this.ctx.handler.doY0();
    }

    @Override
    public void doZ(final int by) throws DviException {
        this.ctx.handler.doZ(by);
    }

    @Override
    public void doZ0() throws DviException {
        this.ctx.handler.doZ0();
    }

    @Override
    public void doSpecial(final byte[] xxx) throws DviException {
        this.ctx.handler.doSpecial(xxx);
    }

}
