/*
 * Builds a tapered ribbon along a path and draws it as two triangle strips. setPath writes one
 * side and then the mirrored side into the shared vertices and uvs arrays, and draw restarts the
 * strip where the second side begins.
 */
package trail;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class TrailRenderer {
   Array<Vector2> vertices = new Array<Vector2>();
   Array<Vector2> uvs = new Array<Vector2>();
   ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(false, true, 1);
   public Color color = new Color(Color.WHITE);
   public float width = 30;
   public float tipLength = 8.5f;
   /**
    * Index of the second side's first vertex.
    */
   int splitIndex;
   Vector2 tmp = new Vector2();
   
   private int buildTrail(Array<Vector2> path, int side) {
      int start = vertices.size;
      // The start cap lies at first + (first - second) * tipLength, so (0,0), (1,0) and 8.5 give
      // (-8.5,0). The raw segment is scaled, so longer segments give longer caps.
      if(tipLength <= 0) { 
         vertices.add(path.get(0));
      }
      else {
         Vector2 first = path.get(0);
         Vector2 second = path.get(1);
         tmp.set(first).sub(second).scl(tipLength);
         vertices.add(new Vector2(first.x + tmp.x, first.y + tmp.y));
      }
      uvs.add(new Vector2(0, 0));
      
      for(int i = 1; i < path.size - 1; i++) {
         Vector2 current = path.get(i);
         Vector2 next = path.get(i + 1);
         tmp.set(current).sub(next).nor();
         // The unit vector toward the previous point, rotated 90 degrees, is the side normal; side
         // flips it.
         tmp.set(-tmp.y, tmp.x);
         // Width narrows along the path: with 4 points, index 1 gets 30 * 0.75 = 22.5, an offset
         // of 11.25.
         float vertexWidth = width * (1 - (float)i / (float)path.size);
         tmp.scl(vertexWidth / 2);
         tmp.scl(side);
         vertices.add(new Vector2(current.x + tmp.x, current.y + tmp.y));
         uvs.add(new Vector2(0, 0));
         vertices.add(new Vector2(current.x, current.y));
         uvs.add(new Vector2(1, 0));
      }
      if(tipLength <= 0) {
         vertices.add(path.get(path.size - 1));
      }
      else {
         Vector2 last = path.get(path.size - 2);
         Vector2 second = path.get(path.size - 1);
         tmp.set(second).sub(last).scl(tipLength);
         vertices.add(new Vector2(second.x + tmp.x, second.y + tmp.y));
      }
      uvs.add(new Vector2(0, 0));
      // This is 2 * path.size - 2: two caps plus two vertices for each inner point.
      return vertices.size - start;
   }
   
   public void draw(Camera camera) {
      if(this.vertices.size <= 0) return;
      // 5 = GL_TRIANGLE_STRIP; each side of the trail is drawn as its own strip
      renderer.begin(camera.combined, 5);
      for(int i = 0; i < this.vertices.size; i++) {
         if(i == splitIndex) {
            renderer.end();
            renderer.begin(camera.combined, 5);
         }
         Vector2 v = vertices.get(i);
         Vector2 uv = uvs.get(i);
         renderer.color(color.r, color.g, color.b, color.a);
         renderer.texCoord(uv.x, 0);
         renderer.vertex(v.x, v.y, 0);
      }
      renderer.end();
   }
   
   public void setPath(Array<Vector2> path) {
      vertices.clear();
      uvs.clear();
      // Fewer than two points leave both arrays empty, so draw returns at once.
      if(path.size < 2) return;
      int first = buildTrail(path, 1);
      buildTrail(path, -1);
      splitIndex = first;
      
   }
}
