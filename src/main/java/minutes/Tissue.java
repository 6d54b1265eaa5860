/*
 * Builds organic body parts as colored triangles, passing each quad to `scene.smooth` as two
 * calls. The constructor fixes a local frame (`base`, `right`, `front`) and a detail level from
 * the distance to the viewer, and these are read by every drawing method. `tube` sweeps elliptical
 * rings along a Catmull-Rom-smoothed path of `Knot`s, and `bead`, `thread`, `spot`, `ivory` and
 * `claw` are built on it. `wound` and `skin` stitch their own ring or grid strips. `gait` and
 * `joint` are pure helpers that return foot offsets and elbow positions.
 */
package minutes;

import net.minecraft.world.phys.Vec3;

/// Drawing helpers for soft organic bodies: shaded tubes, beads, wounds, skin
/// patches between knot rails, a gait curve, an elbow solver and claws.
class Tissue {
    final Scene scene;
    /**
     * Origin of the local frame. Knot and wound coordinates are local (x along `right`, y world
     * up, z along `front`) and pass through `at()` before reaching `scene`.
     */
    final Vec3 base;
    final Vec3 right;
    final Vec3 front;
    final double time;
    final double stride;
    final double seed;
    /**
     * `near` implies `mid`, so the chained `near ? … : mid ? … : …` checks give three detail
     * tiers.
     */
    final boolean near;
    final boolean mid;
    /**
     * Colors are packed 0xRRGGBB with no alpha; `tone` unpacks them with shifts and adds an opaque
     * alpha.
     */
    static final int HIDE = 13021853;
    static final int ASH = 9866625;
    static final int PALE = 15127992;
    static final int BRUISE = 8282715;
    static final int DARK = 4337716;
    static final int ROT = 5447716;
    static final int RAW = 9448496;
    static final int SCAR = 11892321;
    static final int PIT = 1445652;
    static final int CLAW = 3680042;
    /**
     * Unit axes that serve as reference directions when building ring frames and perpendiculars.
     */
    static final Vec3 X = new Vec3(1.0, 0.0, 0.0);
    static final Vec3 Y = new Vec3(0.0, 1.0, 0.0);
    static final Vec3 Z = new Vec3(0.0, 0.0, 1.0);
    static final int GUM = 11221312;
    static final int SHINE = 15635584;
    static final int WINE = 7213086;
    static final int CLOT = 3606810;
    static final int VOID = 787723;

    /// The distance of the origin from the viewer picks the mesh detail (near / mid / far).
    Tissue(Scene mesh, Vec3 p, Vec3 facing, double time, double stride, double seed) {
        this.scene = mesh;
        this.base = p;
        this.front = facing;
        // `front` rotated a quarter turn in the horizontal plane, with y dropped, so `right` is
        // perpendicular to it whenever `front` is horizontal.
        this.right = new Vec3(-front.z, 0.0, front.x);
        this.time = time;
        this.stride = stride;
        this.seed = seed;
        // Squared distance, so the thresholds are 8.5² and 14². A point 10 blocks away gives d =
        // 100, which is mid but not near.
        double d = p.add(scene.dx, scene.dy, scene.dz).lengthSqr();
        this.near = d < 72.25;
        this.mid = d < 196.0;
        scene.material(p.add(0.0, 1.6, 0.0), 0.24);
    }

    /**
     * Maps a local offset into world space: q.x along `right`, q.y straight up, q.z along `front`.
     */
    Vec3 at(Vec3 q) { return base.add(right.scale(q.x)).add(0.0, q.y, 0.0).add(front.scale(q.z)); }
    static Vec3 vec(double x, double y, double z) { return new Vec3(x, y, z); }
    /**
     * Truncates toward zero and clamps to 0..255, so over-bright sums saturate instead of wrapping
     * into the next channel.
     */
    static int channel(double v) { return (int)Math.min(255.0, Math.max(0.0, v)); }

    /// Shades a color for a surface normal: key and fill light, rim glow and a wet highlight.
    static int tone(int col, Vec3 n, double variation) {
        // Worked case: a normal straight up (0,1,0) gives key 0.72 and wash 0.972, the rim term is
        // about 0.018 and the wet term is negligible. The color is then scaled by about 0.97 ×
        // variation.
        double key = Math.max(0.0, (-0.58) * n.x + 0.72 * n.y + 0.38 * n.z);
        double wash = 0.29 + 0.60 * key + 0.33 * Math.max(n.z, 0.0) + 0.25 * Math.max(n.y, 0.0);
        double under = Math.max(0.0, -n.y) * 0.10;
        double edge = Math.pow(Math.max(0.0, 0.81*n.x + 0.25*n.y - 0.35*n.z), 3.0) * 1.15;
        // The exponent 26 keeps the highlight to normals pointing almost exactly along its
        // direction. It is added equally to every channel, so it whitens the color rather than
        // tinting it.
        double wet = Math.pow(Math.max(0.0, -0.33*n.x + 0.46*n.y + 0.82*n.z), 26.0) * 48.0;
        double lum = variation * (wash + under);
        int r = channel(((col >> 16) & 255) * lum + wet + edge * 117.0);
        int g = channel(((col >> 8) & 255) * lum + wet*0.91 + edge * 46.0);
        int b = channel((col & 255) * lum + wet*0.85 + edge * 21.0);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * `radius` and `width` are the two semi-axes of the ring cross-section; `knot(p, r)` makes it
     * circular.
     */
    record Knot(Vec3 center, double radius, double width) {}
    static Knot knot(Vec3 p, double r) { return new Knot(p, r, r); }
    static Knot knot(Vec3 p, double r, double w) { return new Knot(p, r, w); }

    static double spline(double a, double b, double c, double d, double x) {
        // Catmull-Rom in Horner form: x = 0 returns b and x = 1 returns c, so a and d only shape
        // the tangents.
        return b + 0.5*x*(c-a+x*(2.0*a-5.0*b+4.0*c-d+x*(3.0*(b-c)+d-a)));
    }
    static Knot mix(Knot a, Knot b, Knot c, Knot d, double t) {
        // Overshoot between knots can drive the interpolated semi-axes negative, so they are
        // floored at 0.0002.
        return knot(vec(spline(a.center.x,b.center.x,c.center.x,d.center.x,t), spline(a.center.y,b.center.y,c.center.y,d.center.y,t), spline(a.center.z,b.center.z,c.center.z,d.center.z,t)),
            Math.max(0.0002, spline(a.radius,b.radius,c.radius,d.radius,t)), Math.max(0.0002, spline(a.width,b.width,c.width,d.width,t)));
    }

    /// Sweeps a shaded elliptical tube through the knots; close up the path is
    /// subdivided with spline midpoints, and the ring frame is carried along the curve.
    void tube(int color, int quality, Knot... points) {
        // Ring vertex count: `quality` up close, two thirds of it (at least 4) at mid range, and 4
        // far away. For example, quality 9 gives 9, 6 or 4.
        int sides = near ? quality : mid ? Math.max(4, quality*2/3) : 4;
        // With sub = 2 every span gets one extra ring at its spline midpoint. Five knots then give
        // last = 8 and nine rings.
        int sub = near && quality >= 8 ? 2 : 1;
        int last = (points.length - 1) * sub;
        Knot[] curve = new Knot[last + 1];
        for (int j = 0; j < last; j++) {
            int i = j / sub;
            // Even slots copy the original knot and odd slots interpolate, with neighbor indices
            // clamped so the first and last spans reuse their end knot as the outer control point.
            curve[j] = j % sub == 0 ? points[i] : mix(points[Math.max(0,i-1)], points[i], points[i+1], points[Math.min(i+2, points.length-1)], 0.5);
        }
        // The final knot is set here because the loop stops before `last`. A single knot therefore
        // yields one ring and no triangles.
        curve[last] = points[points.length - 1];
        Vec3[] prev = new Vec3[sides], next = new Vec3[sides];
        int[] colorPrev = new int[sides], colorNext = new int[sides];
        Vec3 ref = X;
        for (int j = 0; j <= last; j++) {
            Knot before = curve[Math.max(j - 1, 0)], current = curve[j], after = curve[Math.min(last, j + 1)];
            // Central difference of the neighbors; the end rings fall back to one-sided
            // differences through the clamped indices.
            Vec3 dir = after.center.subtract(before.center).normalize();
            // When the path turns nearly parallel to the carried reference, the cross product
            // would collapse, so another axis is chosen.
            if (Math.abs(dir.dot(ref)) > 0.98) ref = Math.abs(dir.y) < 0.86 ? Y : Z;
            Vec3 up = dir.cross(ref).normalize();
            // The reference is re-orthogonalized against the new tangent and carried to the next
            // ring. This keeps consecutive rings from twisting against each other.
            ref = up.cross(dir).normalize();
            double sweep = Math.max(0.0001, after.center.distanceTo(before.center));
            for (int i = 0; i < sides; i++) {
                double angle = i*Math.PI*2.0/sides, cosA = Math.cos(angle), sinA = Math.sin(angle);
                Vec3 outward = ref.scale(cosA).add(up.scale(sinA));
                double mottling = 1.0 + 0.036*Math.sin(angle*3.0 + j*0.84 + seed) + 0.019*Math.sin(angle*5.0 - j*0.34);
                // The ellipse is scaled by `radius` along `ref` and `width` along `up`; `mottling`
                // perturbs it by up to about ±5.5%.
                next[i] = at(current.center.add(ref.scale(cosA*current.radius*mottling)).add(up.scale(sinA*current.width*mottling)));
                // Rate of change of the local semi-axis along the path. Tilting the normal back by
                // it shades a tapering section like a cone instead of a cylinder.
                double slope = (cosA*cosA*(after.radius-before.radius) + sinA*sinA*(after.width-before.width))/sweep;
                outward = ref.scale(cosA*current.width).add(up.scale(sinA*current.radius)).normalize().subtract(dir.scale(slope)).normalize();
                colorNext[i] = tone(color, outward, mottling*(0.96 + 0.06*Math.cos(j*1.84 + i)));
            }
            if (j > 0) {
                for (int i = 0; i < sides; i++) {
                    int nextI = (i + 1) % sides;
                    // Each pair of adjacent vertices on the previous and current ring forms a quad
                    // split into two triangles; `nextI` wraps the last side back to vertex 0.
                    scene.smooth(prev[i], next[i], next[nextI], colorPrev[i], colorNext[i], colorNext[nextI]);
                    scene.smooth(prev[i], next[nextI], prev[nextI], colorPrev[i], colorNext[nextI], colorPrev[nextI]);
                }
            }
            // The arrays are swapped rather than copied. The old previous ring is overwritten on
            // the next pass.
            Vec3[] swap = prev; prev = next; next = swap;
            int[] sc = colorPrev; colorPrev = colorNext; colorNext = sc;
        }
    }

    void bead(Vec3 q, double x, double y, double z, int col) {
        // Spindle along local y with half-height `y`: the ends are pinched to near zero, x and z
        // are the semi-axes at the middle, and rings at ±0.61y are 80% of that.
        tube(col, near ? 9 : 6, knot(q.add(0.0,-y,0.0), 0.0001), knot(q.add(0.0,-0.61*y,0.0), x*0.8, z*0.8), knot(q, x, z), knot(q.add(0.0,0.61*y,0.0), x*0.8, z*0.8), knot(q.add(0.0,y,0.0), 0.0001));
    }

    /**
     * Three-knot tapering strand: the radius drops to 69% at the bend and to nearly zero at the
     * end.
     */
    void thread(int color, double r, Vec3 start, Vec3 bend, Vec3 end) { tube(color, 5, knot(start,r), knot(bend,r*0.69), knot(end,0.0004)); }

    void wound(Vec3 center, Vec3 across, Vec3 along, double width, double height, double depth, double phase) {
        int n = near ? 28 : mid ? 16 : 10;
        // Rings run from the outer rim inward to 0.04. `relief` is scaled by `depth` and pushes
        // along local z, so ring 2 sits level, the rim dips slightly and the center sinks to
        // −0.92·depth.
        double[] radii = {1.12,1.0,0.91,0.81,0.61,0.04};
        double[] relief = {-0.54,-0.13,0.0,-0.11,-0.56,-0.92};
        int[] colors = {CLOT,WINE,GUM,WINE,VOID,VOID};
        Vec3[] prev = new Vec3[n], next = new Vec3[n];
        int[] prevColors = new int[n], nextColors = new int[n];
        for (int j=0;j<radii.length;j++) {
            // The three low-order harmonics roughen the outline by a few percent; `phase` and
            // `seed` make each wound differ.
            for(int i=0;i<n;i++){double angle=Math.PI*2*i/n,r=radii[j]*(1+0.046*Math.sin(3*angle+phase)+0.033*Math.cos(5*angle+seed)+0.037*Math.cos(9*angle+phase*0.22)),ca=Math.cos(angle),sa=Math.sin(angle),term=depth*(relief[j]+0.043*Math.cos(angle*7+phase));
                next[i]=at(center.add(across.scale(width*ca*r)).add(along.scale(height*sa*r)).add(0,0,term));
                // The normal tilts outward for the rim rings (j < 2) and inward for the pit rings
                // (j > 2). The lip ring gets SHINE where sin(9a + phase) exceeds 0.72.
                int col=j==2&&Math.sin(angle*9+phase)>0.72?SHINE:colors[j]; nextColors[i]=tone(col, vec(ca*(2-j)*0.40, sa*(2-j)*0.40, 0.88).normalize(), 0.88+0.21*Math.cos(i*2.4));}
            // Rings are stitched pairwise exactly as in `tube`; ring 0 only fills the buffers.
            if (j>0) for(int i=0;i<n;i++){int ni=(i+1)%n; scene.smooth(prev[i],next[i],next[ni],prevColors[i],nextColors[i],nextColors[ni]); scene.smooth(prev[i],next[ni],prev[ni],prevColors[i],nextColors[ni],prevColors[ni]);} Vec3[] swap=prev;prev=next;next=swap; int[] tmp=prevColors;prevColors=nextColors;nextColors=tmp; }
    }

    void spot(Vec3 q, double x, double y, double z, int col) {
        // Like `bead`, but the widest ring sits below center (−0.28y) and the upper one at 0.46y,
        // giving a blob that is heavier at the bottom.
        tube(col, 6, knot(q.add(0.0,-y,0.0),0.0002), knot(q.add(0.0,-0.28*y,0.0),x,z), knot(q.add(0.0,0.46*y,0.0),x*0.9,z*0.9), knot(q.add(0.0,y,0.0),0.0002));
    }

    void ivory(Vec3 root, Vec3 tip, double width) {
        // The midpoint bows out along local z by 0.95·width, and the tip tapers to almost nothing.
        Vec3 bend = root.lerp(tip, 0.51).add(0.0, 0.0, width*0.95); tube(PALE, 4, knot(root,width), knot(bend,width*0.66), knot(tip,0.0003));
    }

    /// Skin patch stretched between two four-knot rails, dented toward the middle
    /// and shaded by segment, with a lighter last row.
    void skin(Knot[] left, Knot[] right, double wave, int segment) {
        // `steps` rows run along the rails and `columns` strips run across; each array holds
        // columns + 1 vertices.
        int steps = near ? 8 : mid ? 6 : 4, columns = near ? 6 : 4;
        Vec3[] last=new Vec3[columns+1], row=new Vec3[columns+1]; int[] colorPrev=new int[columns+1], colorNext=new int[columns+1];
        for(int j=0;j<=steps;j++){
            double progress=(double)j/steps;
            for(int i=0;i<=columns;i++){
                // The middle column advances more slowly (arc = 1 at across 0.5), so rows bow. At
                // progress 1 the edges reach 2.86 and the middle 2.38, always below 3. That keeps
                // knot + 1 ≤ 3 for the required four-knot rails. For example, progress 0.5 at the
                // middle gives 1.31: knot 1, fraction 0.31.
                double across=(double)i/columns, arc=Math.sin(Math.PI*across), along=progress*(2.86-0.48*progress*arc); int knot=(int)along; double fraction=along-knot;
                Vec3 leftPoint=mix(left[Math.max(0,knot-1)],left[knot],left[knot+1],left[Math.min(3,knot+2)],fraction).center, rightPoint=mix(right[Math.max(0,knot-1)],right[knot],right[knot+1],right[Math.min(3,knot+2)],fraction).center;
                // The dent deepens toward the far end, reaching 0.231 at the middle of the last
                // row, and a four-lobed ripple adds a small crease.
                double bend=arc*(0.076+0.155*progress), crease=0.031*Math.sin(across*Math.PI*4)*Math.sin(progress*Math.PI);
                row[i]=at(leftPoint.lerp(rightPoint, across).add(0.0,0.0,-bend+crease+0.034*arc*Math.cos(progress*6.0-wave)));
                // The last row gets a lighter fixed color; otherwise the color alternates with
                // segment parity. The normal leans across the patch and tilts upward with
                // progress.
                int col=j==steps?0xAA4842:segment%2==0?0x711525:0x5F1727; Vec3 normal=vec(Math.cos(Math.PI*across)*0.55, -0.43+0.68*progress, 0.79).normalize();
                colorNext[i]=tone(col, normal, (0.99-0.47*arc+0.097*Math.sin(wave+across*8.0)) * (0.58+0.42*progress));
            }
            if(j>0) for(int i=0;i<columns;i++){scene.smooth(last[i],row[i],row[i+1],colorPrev[i],colorNext[i],colorNext[i+1]); scene.smooth(last[i],row[i+1],last[i+1],colorPrev[i],colorNext[i+1],colorPrev[i+1]);} Vec3[] b=last;last=row;row=b; int[]tmp=colorPrev;colorPrev=colorNext;colorNext=tmp; }
    }

    /**
     * `ease` is smoothstep on a clamped input, so values ≥ 1 give exactly 1.
     */
    static double clamp01(double v){return Math.min(1.0,Math.max(0.0,v));} static double sq(double x){return x*x;} static double ease(double x){x=clamp01(x);return x*x*(3-2*x);}
    record Step(double travel, double lift, double toe) {}
    /// Foot offset over one stride cycle: during stance the foot slides back linearly,
    /// after the duty share it swings forward with a smootherstep and lifts; drive fades the motion in.
    static Step gait(double phase, double radiansPerBlock, double duty, double drive) {
        // The phase is reduced to the fraction of the cycle, u in [0, 1).
        double u=phase/(Math.PI*2); u-=Math.floor(u);
        // `share` is 0 throughout stance (u < duty) and rises to 1 at the cycle's end. `reset` is
        // the smootherstep of it.
        double share=clamp01((u-duty)/(1-duty)), reset=share*share*share*(10+share*(6*share-15));
        // `pace` is full once `drive` reaches 0.22. `rise` = 16·(s(1 − s))² peaks at 1 halfway
        // through the swing.
        double pace=Math.PI*2/radiansPerBlock*ease(drive/0.22), rise=16*sq(share*(1-share));
        // Travel runs from +pace·duty/2 at u = 0 to −pace·duty/2 at u = duty, then back to
        // +pace·duty/2 as `reset` reaches 1, so the loop is continuous. The toe term is positive
        // in the first half of the swing and negative in the second.
        return new Step(pace*(duty*0.5-u+reset), rise*(1.26-0.52*share)*ease(drive/0.24), rise*Math.cos(Math.PI*share)*ease(drive/0.24));
    }

    /// Two-bone elbow placed toward a pole; reaches beyond the limb length saturate smoothly.
    static Vec3 joint(Vec3 start, Vec3 end, Vec3 pole, double upper, double lower) {
        Vec3 ray=end.subtract(start); double length=Math.sqrt(ray.lengthSqr());
        // When start and end coincide there is no axis, so the elbow sits `upper` away toward the
        // pole.
        if(length<0.00001) return start.add(pole.normalize().scale(upper));
        // Only the part of `pole` perpendicular to the axis matters; its length is irrelevant
        // because it is normalized later.
        Vec3 axis=ray.scale(1/length), bend=pole.subtract(axis.scale(pole.dot(axis)));
        // The reach limit is 0.063 short of full extension, so the limb never locks straight.
        if(bend.lengthSqr()<0.000001) bend=axis.cross(Math.abs(axis.x)<0.8?X:Y); double limit=upper+lower-0.063;
        // Beyond the limit, `tanh` eases the solved length toward limit + 0.059, still 0.004 short
        // of upper + lower. `along` is the law-of-cosines distance from start to the elbow's foot
        // on the axis. Example: upper = lower = 0.5 and length 0.6 give along 0.3 and height 0.4.
        double solved=length<=limit?length:limit+0.059*Math.tanh((length-limit)/0.059), along=0.5*(solved+(sq(upper)-sq(lower))/solved);
        // `along` is rescaled by length/solved so the elbow follows the real ray. The square root
        // is clamped at zero against rounding.
        return start.add(axis.scale(along*length/solved)).add(bend.normalize().scale(Math.sqrt(Math.max(0.0,sq(upper)-sq(along)))));
    }

    /// Two-segment claw bent from a finger tip, ending in a hooked nail.
    void claw(Vec3 finger, int side, int digit, double angle, double reach, double folded) {
        // Claw length varies per digit between about 0.11 and 0.29. `hook` is always bent further
        // than `flex`, so the nail curls past the middle joint.
        double length=0.2+0.09*Math.sin(digit*1.1+0.3), flex=0.184*Math.sin(angle)+1.26*reach-0.36*folded, hook=flex-0.42-0.49*reach-0.29*folded;
        // Offsets are local: `side` (the sign) spreads digits left or right around digit 2, while
        // `flex` trades downward drop for forward reach.
        Vec3 middle=finger.add(side*(0.019+0.008*(digit-2)), -length*0.54*Math.cos(flex), length*0.54*Math.sin(flex)+0.047);
        Vec3 nail=middle.add(0.013*side, -length*0.45*Math.cos(hook), length*0.45*Math.sin(hook)+0.029);
        tube(BRUISE, 5, knot(finger,0.023), knot(middle,0.019), knot(nail,0.011));
        // The nail strand continues down and forward from the tip and curls back toward the body
        // side.
        thread(CLAW, 0.014, nail, nail.add(0.0,-0.041,0.029), nail.add(-side*0.02,-0.088,0.063));
    }
}
