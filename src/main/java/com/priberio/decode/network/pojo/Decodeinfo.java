/*
 * Plain data holder of public String and int fields with no methods. Until assigned, strings are
 * null and ints are 0.
 */
package com.priberio.decode.network.pojo;

/**
 * 解码统计上报数据，由 DecodeInfoReporter 填写后以 JSON 上传
 */
public class Decodeinfo {

    //最近一次解码的信息
    public String S;
    public String T;
    public int U;
    public String V;
    public String W;
    public String X;
    public int Y;
    public int Z;
    public int aa;

    //成功次数、失败次数
    public int ab;
    public int ac;

    //Y 的时间段计数
    public int y, z, A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R;

    //Z 的时间段计数
    public int a, b, c, d, e, f, g, h, i, j, k, l, m, n, o, p, q, r, s, t, u, v, w, x;
}
