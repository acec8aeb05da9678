/*
 * A barrel-leak typing game: holes appear in a barrel over time, each labelled with a random
 * letter, and holding that letter shrinks the hole while unheld holes drain the water level. draw
 * picks a screen from the start, instructions and gameOver flags, and keyPressed moves between
 * those states. During play, keyPressed writes held letters into keysDown, which each Hole's loop
 * reads. Every holesFixedMax repairs adds water to waterFill, which fillWater releases gradually,
 * and holes start coming faster. Play ends when waterLevel reaches 0, and init must run before the
 * next round.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import processing.core.PApplet;
import processing.core.PImage;

public class water extends PApplet {
	
//Key Varibales
char keys[] = {'q','w','e','r','t','y','u','i','o','p','a','s','d','e','f','g','h','j','k','l','z','x','c','v','b','n','m'};
/**
 * Parallel to keys: a slot is 1 while its letter is held and 0 after release. Since 'e' occurs
 * twice in keys, both of its slots change together.
 */
char keysDown[] = new char[keys.length];
float fixSpeed = 1f;

//Hole Variables
Hole holeArray[] = new Hole[25];
/**
 * Frames since the last hole was created. createHoleLoop compares it with holeTimerMax minus the
 * floored holeTimerReduce.
 */
int holeTimer = 0;
int holeTimerMax = 60;
float holeTimerReduce = 0f;

//Water Variables
float waterLevel;
/**
 * Water earned but not yet added to waterLevel. fillWater hands it out over several frames.
 */
float waterFill;
boolean water0Rise = true;
boolean water1Rise = true;
/**
 * Offsets of the left and right surface corners. They start 5 apart so the two sides bounce out of
 * step and the surface tilts.
 */
float water0 = 0;
float water1 = 5;
int waterVar = 10;
float waterVarSpeed = 0.25f;

//General
int windowWidth = 1200, windowHeight = 800;
PImage imageHole;
PImage imageBarrel;
/**
 * Starts at -25 so that the 25 empty placeholder holes, all counted as fixed on the first frame,
 * bring it to 0 rather than 25.
 */
int holesFixed = -holeArray.length;
int holesFixedMax = 10;
int waterReward = 100;

int score;

boolean instructions, gameOver, start;
PImage startScreen, EndScreen, instructionScreen;
String facts[],factText;

	AudioPlayer drip,ding;
	Minim minim;

//Sketch===============================================================================

public void setup()
  {
  // Placeholders with leakLevel 0 are counted as fixed on the first play frame. Only after that
  // can createHole reuse their slots.
  for(int i =0; i<holeArray.length; i++) holeArray[i] = new Hole(0,0,0);
  println(keys.length);
  // waterLevel is measured in pixels up from the bottom, so windowHeight means a full barrel.
  waterLevel = windowHeight;
  imageHole = loadImage("hole.png");
  imageBarrel = loadImage("barrel.png");
  start = true;
  instructions = false;
  gameOver = false;
  startScreen = loadImage("homescreen.png");
  EndScreen = loadImage("endscreen.png");
  instructionScreen = loadImage("instructions.png");
  facts = new String[5];
  facts[0] = "A garden hose or sprinkler can use almost as much water in an hour as an average family of four uses in one day.";
  facts[1] = "Many people in the world exist on 3 gallons of water per day or less. We can use that amount in one flush of the toilet.";
  facts[2] = "Over 1.5 billion people do not have access to clean, safe water.";
  facts[3] = "The average dishwasher uses over 100 litres per cycle.";
  facts[4] = "On average, women in Africa and Asia have to walk 3.7 miles to collect water.";
  minim = new Minim(this);
  drip = minim.loadFile("drip.mp3");
  ding = minim.loadFile("Ding.mp3");
  drip.loop();

  }

public void draw()
  {
  // Four flag combinations are drawn; any other combination draws nothing.
  if(start&&!instructions&&!gameOver)startScreen();
  else if (!start&&instructions&&!gameOver) instructionsScreen();
  else if(!start&&!instructions&&!gameOver){
	
	  playStuff();}
  else if(!start&&!instructions&&gameOver)gameOverScreen();
  }
  
 public void init()
 {
	 holeArray = new Hole[25];
	 for(int i = 0; i<holeArray.length; i++)holeArray[i] = new Hole(0,0,0);
	 holeTimer = 0;
	 holeTimerReduce = 0;
	 waterLevel = windowHeight;
	 waterFill = 0;
	 water0Rise = true;
	 water1Rise = true;
	 water0 = 0;
	 water1 = 5;
	 // Same offset as the field, cancelling the placeholders that are counted as fixed on the
	 // first frame.
	 holesFixed = -holeArray.length;
	 score = 0;
	 
 }
  
  public void playStuff(){
  background(255);
  imageMode(CORNER);
 alpha(100);
 noTint();
image(imageBarrel,0,0);
  fill(0, 150, 255, 60);
  animateWater();
  beginShape();
  // With a full barrel (waterLevel 800), the surface lies between y 0 and about -10, just above
  // the window.
  vertex(0, windowHeight-waterLevel-water0);
  vertex(windowWidth, windowHeight-waterLevel-water1);
  vertex(windowWidth, windowHeight);
  vertex(0, windowHeight);
  endShape();
  fillWater();
    // Each bonus adds 100 to pending water and 2 to the interval reduction. After 20 bonuses,
    // holes arrive every 60-40=20 frames.
    if(holesFixed>=holesFixedMax)
    {
    waterFill += waterReward;
    holeTimerReduce += 2;
    if(holeTimerReduce>40){holeTimerReduce=40;}
    holesFixed = 0;
    }
  createHoleLoop();
    for(int i =0;i < holeArray.length; i++)
    {
	
      // Reaching zero scores once, because fixed is then set. Leaks start at 25 to 49, so each
      // repair scores that many points.
      if(holeArray[i].leakLevel>0)holeArray[i].loop();
      else if(!holeArray[i].fixed) { score += ceil(holeArray[i].originalLeakLevel); ding.rewind();ding.play();holesFixed++; holeArray[i].fixed=true;}
    }
	textMode(CORNER);
     fill(255,115,0,255);
     textSize(60);
    text("Score: " + str(score),5,60);
    println(score);
	// floor(random(5)) gives an index from 0 to 4.
	if(waterLevel<=0) {gameOver = true; start = false; factText = facts[floor(random(facts.length))];}

  }
  
  public void createHole()
  {
    Hole newHole;
    float newX = random(50,windowWidth-50);
    // Holes appear between the water surface and 50 px above the bottom, and never within 50 px of
    // the top.
    float newY = random(windowHeight-waterLevel,windowHeight-50);
	if(newY<50) newY = 50;
	println(newX, newY);
    newHole = new Hole(newX, newY, floor(random(25)+25));
     int i=0;//Loop to find open hole space
	while(!holeArray[i].fixed && i!=holeArray.length-1) i++;
    if(holeArray[i].fixed)holeArray[i] = newHole;

  }
  
  public void createHoleLoop()
  {
   // The interval shrinks by the floored reduction, which is capped at 40, so holes come at most
   // every 20 frames. The check is at or past the interval, so a bonus that lowers it below
   // holeTimer still lets the next hole come.
   if(holeTimer >=  holeTimerMax-floor(holeTimerReduce)){
     createHole(); holeTimer = 0;}
  else  holeTimer++;
  }

public void keyPressed()
{
	if(start&&!instructions&&!gameOver&&keyPressed)
	{
	if(key == ' ')
	{ start = false;
   instructions = false;
   gameOver = false;}
 // Q or q on the start screen opens the instructions.
 if(keyCode == 81 || keyCode == 113){
	start = false;
  instructions = true; 
  gameOver = false;}
	
	}

if(!start&&instructions&&!gameOver&&keyPressed)
{

	// B or b returns from the instructions to the start screen.
	if(keyCode == 66 || keyCode == 98){
	start = true;
	instructions = false;} //pressed "B"
}
	
  if(!start&&!instructions&&!gameOver)
    {
  for(int i=0;i<keys.length;i++)
  {
    if(key==keys[i]) keysDown[i] = 1;
  
  }
  }
  

  
  
  if(!start&&!instructions&&gameOver){

  // B resets the game and returns to the start screen. Space resets it and goes straight into
  // play.
  if(keyCode==66 || keyCode==98){
 init();
 start=true;
 gameOver=false;
 instructions=false;}
 else if(keyCode==32){
 init();
 start=false;
 gameOver=false;
 instructions=false;}}
}

public void keyReleased()
{
  // Runs in every state, so a letter released on another screen still clears its slot.
  for(int i=0;i<keys.length;i++)
  {
    if(key==keys[i]) keysDown[i] = 0;
  }
}

public void animateWater()
{
  if(water0Rise) water0+=waterVarSpeed;
  else water0-=waterVarSpeed;
  // Each offset reverses only after passing 10 or dropping below 0, so it ranges roughly from
  // -0.25 to 10.25.
  if(water0>waterVar) water0Rise=false;
  else if(water0<0) water0Rise=true;
  if(water1Rise) water1+=waterVarSpeed;
  else water1-=waterVarSpeed;
  if(water1>waterVar) water1Rise=false;
  else if(water1<0) water1Rise=true;
}

public void fillWater()
{
  // Releases 1/30 of the pending water each frame. For example, 100 gives 3.33 on the first frame.
  // Once a frame's share is under 0.05 (pending under 1.5), the rest is added at once.
  float addWater = waterFill/30f;
  if(addWater<0.05f){
    waterLevel +=waterFill;
    waterFill = 0;
  }
  else{
  textMode(CENTER);
  textSize(50);
  fill(255,255,255,255*addWater);
  text("Extra water!",windowWidth/2-150+1,windowHeight/2+1);
  fill(0,255,0,255*addWater);
  text("Extra water!",windowWidth/2-150,windowHeight/2);
    waterLevel += addWater;
  waterFill -= addWater;
  }
  // Bonus water cannot overfill the barrel.
  if(waterLevel > windowHeight)  waterLevel = windowHeight;
  
  //Pacing loading
  fill(0, 150, 255, 60);
  rectMode(CENTER);
  // The pouring column's width is addWater*10, so it disappears when no water is pending.
  rect(windowWidth/2,(windowHeight-waterLevel+waterVar)/2,addWater*10,windowHeight-waterLevel+waterVar/2);
}

public void startScreen(){
		imageMode(CORNER);
		noTint();
		image(startScreen, 0, 0,width,height);
	}

public void instructionsScreen(){
		imageMode(CORNER);

		noTint();
		image(instructionScreen, 0, 0,width,height);
	}



	public void gameOverScreen(){
		imageMode(CORNER);
		noTint();
		image(EndScreen, 0, 0,width,height);

		textMode(CENTER);
		textSize(60);
      fill(255,255,255,255);
    text(str(score),windowWidth/2-20,windowHeight/2-90);
      textMode(CENTER);
		textSize(20);
		fill(255);
		textSize(25);
		text(factText,width/2,height/2+200,900,300);
	}
  
/**
 * Holds one leak's position, its size and its key index. playStuff calls loop each frame until
 * leakLevel reaches 0.
 */
class Hole
{
  float x,y,leakLevel,originalLeakLevel;
  /**
   * Index into keys and keysDown.
   */
  int Key;
  boolean fixed;
  int tint = 0;
  float fallDepth = 0;
  Hole(float X, float Y, float LeakLevel)
  {
    Key = floor(random(keys.length));
    fixed = false;
    x=X;
    y=Y;
    leakLevel=LeakLevel;
	originalLeakLevel = LeakLevel;
  }
  
  public void loop()
  {
    // While the key is held, the hole shrinks by fixSpeed per frame and is tinted red. Otherwise
    // it drains leakLevel/150 per frame, for example 0.2 px for a leak of 30.
    if(keysDown[Key]==1){
      leakLevel-=fixSpeed;
      tint = 255;
    }
    else {
      if(leakLevel>0)waterLevel-=leakLevel/150f;
      tint = 0;
    }
  // The stream grows 6 px per frame, and the rectangle is centred halfway down its length.
  fallDepth+=6;
  
  display();
    
  }
  
  
  public void display()
  { 
	noStroke();
    imageMode(CENTER);
    tint(tint,0,0);
    // The drawn size follows the leak, for example 150 px at leakLevel 30.
    image(imageHole, x,y, leakLevel*5, leakLevel*5);
	fill(255,255,255,255);
    textSize(30);
    textMode(CENTER);
    text(keys[Key],x,y);
rectMode(CENTER);
fill(0, 150, 255, 150);
rect(x+10, y+fallDepth/2, leakLevel, fallDepth);

  }
  
  public void reset(){
score=0;}
}



/**
 * The window size is set here so that size() runs before setup.
 */
public void settings() {  size(windowWidth, windowHeight); }

static public void main(String[] passedArgs) {
    // Starts the sketch named water in present mode, with any command-line arguments appended.
    String[] appletArgs = new String[] { "--present", "--window-color=#666666", "--hide-stop", "water" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
