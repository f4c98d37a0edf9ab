/*
 * Holds the motion data for one macroblock in five arrays of four MotionVector objects. The
 * constructor fills every slot, so no entry is ever null.
 */
package decoder.mp4.xvid;

public final class Macroblock {
   public MotionVector[] vectors;

   private MotionVector[] predictors;
   private MotionVector[] predictorsAlt;
   public MotionVector[] fieldVectors;
   public MotionVector[] chromaVectors;

   public Macroblock() {
      new MotionVector();
      this.vectors = new MotionVector[4];
      this.predictors = new MotionVector[4];
      this.predictorsAlt = new MotionVector[4];
      this.fieldVectors = new MotionVector[4];
      this.chromaVectors = new MotionVector[4];

      // Each index gets its own new instance in every array, so no slot shares an object with
      // another slot or another array.
      for (int i = 0; i < 4; i++) {
         this.vectors[i] = new MotionVector();
         this.predictors[i] = new MotionVector();
         this.predictorsAlt[i] = new MotionVector();
         this.fieldVectors[i] = new MotionVector();
         this.chromaVectors[i] = new MotionVector();
      }
   }
}
