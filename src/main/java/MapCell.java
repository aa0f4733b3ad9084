/**
 * A grid cell that may also fall, holding a pixel position, a cell type and a random value. In
 * mode 1 each move lowers it by the screen's drop delay until pixelY reaches limit, stopping
 * exactly there. It then writes its value into the grid cell under it if that cell is of type 2,
 * making it type 1, and switches to mode 0 so later moves do nothing. Tiles are 16 pixels square,
 * so pixel 40 is tile 2.
 */
public final class MapCell {
    private int maxRandom;
    
    private int randomResult;
    
    private int pixelX;

    private int pixelY;
    
    private int limit;
    
    private int cellType;

    private int mode;
    
    public final int getPixelX(){
        return pixelX;
    }
    
    public final void setPixelX(int pixelX){
        this.pixelX = pixelX;
    }
    
    public final int getPixelY(){
        return pixelY;
    }
    
    public final void setPixelY(int pixelY){
        this.pixelY = pixelY;
    }
    
    public final int getRandomResult(){
        return randomResult;
    }
    
    public final void setRandomResult(int randomResult){
        this.randomResult = randomResult;
    }
    
    public final int getCellType(){
        return cellType;
    }
    
    public final void setCellType(int cellType){
        this.cellType = cellType;
    }
    
    public final void rollRandom(){
        randomResult = GameScreen.randomInt(maxRandom);
    }
    
    public final void move(PuzzleScreen screen){
        switch(mode){
            case 0:
                break;
                
            case 1:
                if(pixelY < limit){
                    if(pixelY + screen.getDropDelay() > limit){
                        pixelY = limit;
                        break;
                    }
                    
                    pixelY += screen.getDropDelay();
                    break;
                }
                
                if(getTileY() >= 0){
                    claimCell(screen.getGrid(), randomResult, getTileX(), getTileY());                    
                }
                
                mode = 0;
                break;
        }        
    }
    
    private final void claimCell(MapCell[][] grid, int value, int x, int y){
        if(grid[x][y].getCellType() == 2){
            grid[x][y].setCellType(1);
            grid[x][y].setRandomResult(value);
        }                    
    }    
    
    public final int getTileX(){
        return pixelX / 16;
    }
    
    public final int getTileY(){
        return pixelY / 16;
    }
    
    public final void setMaxRandom(int maxRandom){
        this.maxRandom = maxRandom;
    }
    
    public final int getLimit(){
        return limit;
    }
    
    public final void setLimit(int limit){
        this.limit = limit;
    }
    
    public final int getMode(){
        return mode;
    }
    
    public final void setMode(int mode){
        this.mode = mode;
    }
}
