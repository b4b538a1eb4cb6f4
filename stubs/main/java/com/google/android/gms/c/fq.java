package com.google.android.gms.c;

/**
 * Stand-in for the ads SDK's shared state object that fw, fx, fy and gc update in place (the SDK
 * can't be had here). Only the int fields they read and write.
 */
final class fq {
    int A, B, C, D, E, F, G, H, I, J;
    int K, L, M, N, O, P, Q, R, S, T;
    int U, V, W, X, Y, Z, a, aA, aB, aC;
    int aD, aE, aF, aG, aH, aI, aJ, aK, aL, aM;
    int aN, aO, aP, aQ, aR, aS, aT, aU, aV, aW;
    int aX, aY, aZ, aa, ab, ac, ad, ae, af, ag;
    int ah, ai, aj, ak, al, am, an, ao, ap, aq;
    int ar, as, at, au, av, aw, ax, ay, az, b;
    int bA, bB, bC, bD, bE, bF, bG, bH, bI, bJ;
    int bK, bL, bM, bN, bO, bP, bQ, bR, bS, bT;
    int bU, bV, bW, bX, bY, bZ, ba, bb, bc, bd;
    int be, bf, bg, bh, bi, bj, bk, bl, bm, bn;
    int bo, bp, bq, br, bs, bt, bu, bv, bw, bx;
    int by, bz, c, cA, cB, cC, cD, cE, cF, cG;
    int ca, cb, cc, cd, ce, cf, cg, ch, ci, cj;
    int ck, cl, cm, cn, co, cp, cq, cr, cs, ct;
    int cu, cv, cw, cx, cy, cz, d, e, f, g;
    int h, i, j, k, l, m, n, o, p, q;
    int r, s, t, u, v, w, x, y, z;
}
