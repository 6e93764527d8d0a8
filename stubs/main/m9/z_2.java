// Stand-in for the socket library's write-all callback: writes the data, then reports completion.
package m9;

public final class z_2 {
    public final r_2 sink;
    public final o_2 data;
    public final n9.a_2 completion;

    public z_2(r_2 sink, o_2 data, n9.a_2 completion) {
        this.sink = sink;
        this.data = data;
        this.completion = completion;
    }

    public void a() {
        sink.b(data);
        if (data.c == 0) {
            sink.e(null);
            if (completion != null) {
                completion.a(null);
            }
        }
    }
}
